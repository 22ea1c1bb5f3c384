package javax.microedition.rms;

/**
 * Told by the RecordStoreManager when a store is opened, closed or deleted.
 */
public interface ExtendedRecordListener {
	public static final int RECORDSTORE_OPEN = 8;
	public static final int RECORDSTORE_CLOSE = 9;
	public static final int RECORDSTORE_DELETE = 10;

	public void recordStoreEvent(int type, long timestamp, String recordStoreName);
}
