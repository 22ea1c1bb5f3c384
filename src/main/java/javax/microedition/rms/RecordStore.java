package javax.microedition.rms;

/**
 * MIDP record store. Stores live in files kept by a RecordStoreManager (FileRecordStoreManager,
 * in the app's private directory); RecordStoreImpl holds an open store. Record ids start at 1
 * and are never reused within a store, also across restarts.
 */
public abstract class RecordStore {
	private static final RecordStoreManager sManager = new FileRecordStoreManager();

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException {
		return sManager.openRecordStore(recordStoreName, createIfNecessary);
	}

	public static void deleteRecordStore(String recordStoreName) throws RecordStoreException {
		sManager.deleteRecordStore(recordStoreName);
	}

	public abstract int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException;

	public abstract void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException;

	public abstract byte[] getRecord(int recordId) throws RecordStoreException;

	public abstract void deleteRecord(int recordId) throws RecordStoreException;

	public abstract int getNumRecords() throws RecordStoreNotOpenException;

	public abstract void closeRecordStore() throws RecordStoreException;

	public abstract RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) throws RecordStoreNotOpenException;
}
