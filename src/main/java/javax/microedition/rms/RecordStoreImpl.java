/*
 * Holds one store's records in memory, keyed by id, together with the next id to give.
 * FileRecordStoreManager creates it, fills it through read and counts opens in mOpenCount. Each
 * change calls the manager's saveChanges, which calls write to rewrite the whole file. Every
 * public operation first needs an open count above zero.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * An open record store: its records in memory, written back through the manager on every
 * change. Opening an open store again returns the same object; it stays open until each open
 * has been closed.
 */
public class RecordStoreImpl extends RecordStore {
	private final String mName;
	private final RecordStoreManager mManager;
	/**
	 * Ids map to the record bytes; each array is a private copy, made on add and set and copied
	 * again by getRecord.
	 */
	private final Hashtable mRecords = new Hashtable();
	/**
	 * The next id to give; it is written first in the file and never lowered, even when records
	 * are deleted.
	 */
	private int mNextRecordId = 1;
	/**
	 * Number of opens not yet closed; openRecordStore and closeRecordStore change it under the
	 * manager's lock.
	 */
	int mOpenCount;

	RecordStoreImpl(RecordStoreManager manager, String name) {
		mManager = manager;
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/** Format: next record id, record count, then per record its id, length and bytes. */
	void read(DataInputStream in) throws IOException {
		// Fields are read in the order write writes them; read is called only on a fresh object,
		// as it adds to mRecords without clearing it.
		mNextRecordId = in.readInt();
		for (int n = in.readInt(); n > 0; n--) {
			Integer id = Integer.valueOf(in.readInt());
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			mRecords.put(id, data);
		}
	}

	void write(DataOutputStream out) throws IOException {
		out.writeInt(mNextRecordId);
		out.writeInt(mRecords.size());
		// Records are written in ascending id order.
		int[] ids = getIds(null, null);
		for (int i = 0; i < ids.length; i++) {
			byte[] data = (byte[]) mRecords.get(Integer.valueOf(ids[i]));
			out.writeInt(ids[i]);
			out.writeInt(data.length);
			out.write(data);
		}
	}

	private void checkOpen() throws RecordStoreNotOpenException {
		if (mOpenCount <= 0) {
			throw new RecordStoreNotOpenException(mName);
		}
	}

	private Integer checkId(int recordId) throws RecordStoreException {
		// The open check comes first, so on a closed store any id gets
		// RecordStoreNotOpenException.
		checkOpen();
		Integer id = Integer.valueOf(recordId);
		if (!mRecords.containsKey(id)) {
			throw new InvalidRecordIDException(mName + ": " + recordId);
		}
		return id;
	}

	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		checkOpen();
		int id = mNextRecordId++;
		// Data of 10 bytes with offset 2 and numBytes 3 stores bytes 2 to 4 under the new id; the
		// copy keeps later changes to the caller's array out of the store.
		mRecords.put(Integer.valueOf(id), Arrays.copyOfRange(data, offset, offset + numBytes));
		// Every change rewrites the whole file before the method returns.
		mManager.saveChanges(this);
		return id;
	}

	public synchronized void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		mRecords.put(checkId(recordId), Arrays.copyOfRange(newData, offset, offset + numBytes));
		mManager.saveChanges(this);
	}

	public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
		// A copy is returned, so changing it leaves the stored record as it is.
		return ((byte[]) mRecords.get(checkId(recordId))).clone();
	}

	public synchronized void deleteRecord(int recordId) throws RecordStoreException {
		mRecords.remove(checkId(recordId));
		mManager.saveChanges(this);
	}

	public synchronized int getNumRecords() throws RecordStoreNotOpenException {
		checkOpen();
		return mRecords.size();
	}

	public void closeRecordStore() throws RecordStoreException {
		// The manager's lock is the one openRecordStore holds while it checks and increments the
		// count, so an open and a close cannot interleave.
		synchronized (mManager) {
			checkOpen();
			mOpenCount--;
		}
		// At count 0 the object stays in the manager's cache; the next open replaces it with one
		// reread from the file.
		mManager.fireRecordStoreListener(ExtendedRecordListener.RECORDSTORE_CLOSE, mName);
	}

	/** keepUpdated is not followed: the enumeration holds the ids that matched when it was made. */
	public synchronized RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) throws RecordStoreNotOpenException {
		checkOpen();
		return new RecordEnumeration(getIds(filter, comparator));
	}

	private int[] getIds(RecordFilter filter, final RecordComparator comparator) {
		Integer[] ids = (Integer[]) mRecords.keySet().toArray(new Integer[0]);
		// Sorting by id first gives ascending order when there is no comparator; with one, the
		// object sort is stable, so records it calls equal keep their id order.
		Arrays.sort(ids);
		if (comparator != null) {
			Arrays.sort(ids, new Comparator() {
				public int compare(Object a, Object b) {
					return comparator.compare((byte[]) mRecords.get(a), (byte[]) mRecords.get(b));
				}
			});
		}
		int[] ret = new int[ids.length];
		int n = 0;
		for (int i = 0; i < ids.length; i++) {
			// The filter is called with the stored array itself, not a copy.
			if (filter == null || filter.matches((byte[]) mRecords.get(ids[i]))) {
				ret[n++] = ids[i].intValue();
			}
		}
		// Trims to the n matches: ids {1, 2, 3} with a filter matching 1 and 3 give [1, 3].
		return Arrays.copyOf(ret, n);
	}
}
