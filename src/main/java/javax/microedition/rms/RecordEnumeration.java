package javax.microedition.rms;

/**
 * The ids of the records that matched when the enumeration was made, in ascending id order
 * unless a comparator orders them.
 */
public class RecordEnumeration {
	private int[] mIds;
	private int mNext;

	RecordEnumeration(int[] ids) {
		mIds = ids;
	}

	public boolean hasNextElement() {
		return mNext < mIds.length;
	}

	public int nextRecordId() throws InvalidRecordIDException {
		if (mNext >= mIds.length) {
			throw new InvalidRecordIDException("No more records");
		}
		return mIds[mNext++];
	}

	public void destroy() {
		mIds = new int[0];
	}
}
