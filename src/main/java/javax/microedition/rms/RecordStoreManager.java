/*
 * Defines the operations that open, list, delete, persist and size record stores by name, and that
 * register and notify a listener for store events keyed by an int.
 */
package javax.microedition.rms;

public interface RecordStoreManager {
    void deleteRecordStore(String recordStoreName) throws RecordStoreNotFoundException, RecordStoreException;
    void fireRecordStoreListener(int key, String iRecordStoreName);
    String getName();
    int getSizeAvailable(RecordStoreImpl recordStore);
    String[] listRecordStores();
    RecordStore openRecordStore(String iRecordStoreName, boolean createRecordStoreIfnessesary) throws RecordStoreException;
    void saveChanges(RecordStoreImpl entry) throws RecordStoreNotOpenException, RecordStoreException;
    void setRecordListener(ExtendedRecordListener iListener);
    void deleteStores();
}
