/*
 * Maps record store names to files and keeps one RecordStoreImpl per name in mStores.
 * openRecordStore loads a store from its file on its first open, or again once all earlier opens
 * are closed. RecordStoreImpl calls saveChanges after each change, which rewrites the whole file.
 * The listener hears each open and delete here and each close from RecordStoreImpl. The
 * synchronized methods use the manager's lock, which RecordStoreImpl.closeRecordStore also takes
 * to guard a store's open count.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import android.util.AtomicFile;

/**
 * Keeps each record store in one file "<name, URL-encoded>.rs" in the app's private directory
 * "rms" (Context.getDir).
 */
public class FileRecordStoreManager implements RecordStoreManager {
	private static final String SUFFIX = ".rs";
	/**
	 * Cached store objects by name; an entry outlives its last close and is replaced by the next
	 * open, which rereads the file.
	 */
	private final Hashtable mStores = new Hashtable();
	private ExtendedRecordListener mListener;

	private File getDir() {
		// Context.getDir creates the "rms" directory when it is absent; mode 0 is the private
		// mode.
		return MIDlet.mContext.getDir("rms", 0);
	}

	private AtomicFile getFile(String name) {
		try {
			// URL-encoding turns any name into a single file name: "my store" becomes
			// "my+store.rs" and '/' becomes "%2F", so a name never adds a path level.
			return new AtomicFile(new File(getDir(), URLEncoder.encode(name, "UTF-8") + SUFFIX));
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this is not expected to throw.
			throw new RuntimeException(e);
		}
	}

	public String getName() {
		return "File record store";
	}

	public synchronized RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
		RecordStoreImpl rs = (RecordStoreImpl) mStores.get(name);
		// The cached object is reused only while it is still open; otherwise a fresh object
		// rereads the file, and a closed store's in-memory state is dropped.
		if (rs == null || rs.mOpenCount == 0) {
			rs = new RecordStoreImpl(this, name);
			AtomicFile file = getFile(name);
			if (file.getBaseFile().exists()) {
				try {
					DataInputStream in = new DataInputStream(file.openRead());
					try {
						rs.read(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// Any read error, such as a file cut short, becomes a RecordStoreException
					// with the name; the finally has already closed the stream.
					throw new RecordStoreException(name + ": " + e);
				}
			} else if (create) {
				// A new store is written at once, with next id 1 and no records, so its file
				// exists and listRecordStores sees it before any record is added.
				saveChanges(rs);
			} else {
				throw new RecordStoreNotFoundException(name);
			}
			mStores.put(name, rs);
		}
		// Counted on every open, also when the cached object is returned, so each open needs its
		// own close.
		rs.mOpenCount++;
		fireRecordStoreListener(ExtendedRecordListener.RECORDSTORE_OPEN, name);
		return rs;
	}

	/** Fails if the store does not exist or is open. */
	public synchronized void deleteRecordStore(String name) throws RecordStoreNotFoundException, RecordStoreException {
		RecordStoreImpl rs = (RecordStoreImpl) mStores.get(name);
		// A store can only be deleted once every open has been closed.
		if (rs != null && rs.mOpenCount > 0) {
			throw new RecordStoreException(name + " is open");
		}
		AtomicFile file = getFile(name);
		if (!file.getBaseFile().exists()) {
			throw new RecordStoreNotFoundException(name);
		}
		// Removes the file, then drops the closed cached object so a later open with create starts
		// empty.
		file.delete();
		mStores.remove(name);
		fireRecordStoreListener(ExtendedRecordListener.RECORDSTORE_DELETE, name);
	}

	public synchronized String[] listRecordStores() {
		String[] files = getDir().list();
		String[] ret = new String[files.length];
		int n = 0;
		try {
			for (int i = 0; i < files.length; i++) {
				// Only ".rs" files count, decoded back to store names: files "my+store.rs" and
				// "notes.tmp" give {"my store"}.
				if (files[i].endsWith(SUFFIX)) {
					ret[n++] = URLDecoder.decode(files[i].substring(0, files[i].length() - SUFFIX.length()), "UTF-8");
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// ret was sized for every file in the directory; only the n names found are copied out.
		String[] names = new String[n];
		System.arraycopy(ret, 0, names, 0, n);
		return names;
	}

	public int getSizeAvailable(RecordStoreImpl recordStore) {
		// Usable bytes on the directory's volume, capped to int: 5,000,000,000 usable bytes give
		// 2147483647.
		return (int) Math.min(getDir().getUsableSpace(), Integer.MAX_VALUE);
	}

	/** Writes the whole store; the old file stays intact until the new one is complete. */
	public void saveChanges(RecordStoreImpl rs) throws RecordStoreNotOpenException, RecordStoreException {
		AtomicFile file = getFile(rs.getName());
		FileOutputStream fos = null;
		try {
			fos = file.startWrite();
			DataOutputStream out = new DataOutputStream(fos);
			rs.write(out);
			out.flush();
			file.finishWrite(fos);
		} catch (IOException e) {
			// failWrite runs only when startWrite returned a stream; it drops the partly written
			// data and keeps the old file.
			if (fos != null) {
				file.failWrite(fos);
			}
			throw new RecordStoreException(rs.getName() + ": " + e);
		}
	}

	public void setRecordListener(ExtendedRecordListener listener) {
		mListener = listener;
	}

	public void fireRecordStoreListener(int key, String recordStoreName) {
		if (mListener != null) {
			// Without a listener the event is dropped; the timestamp is in milliseconds.
			mListener.recordStoreEvent(key, System.currentTimeMillis(), recordStoreName);
		}
	}

	/** Deletes every store that is not open. */
	public synchronized void deleteStores() {
		String[] names = listRecordStores();
		for (int i = 0; i < names.length; i++) {
			try {
				// Deleting an open store throws and is skipped; the loop goes on with the other
				// names.
				deleteRecordStore(names[i]);
			} catch (RecordStoreException e) {
			}
		}
	}
}
