/*
 * Thrown for an id not in the store or past an enumeration's end.
 */
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException(String message) {
		super(message);
	}
}
