package javax.microedition.io.file;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import android.os.Environment;

public class FileSystemRegistry {
	/**
	 * The app-writable storage root, as "path/" without the leading '/' (callers prefix
	 * "file:///"). The system property "navbrowser.storage" overrides it; else the app's
	 * external files directory, else the external storage directory.
	 */
	public static Enumeration listRoots() {
		String dir = System.getProperty("navbrowser.storage");
		File root = null;
		if (dir != null) {
			root = new File(dir);
		} else if (MIDlet.mContext != null) {
			root = MIDlet.mContext.getExternalFilesDir(null);
		}
		if (root == null) {
			root = Environment.getExternalStorageDirectory();
		}
		Vector ret = new Vector();
		ret.addElement(root.getAbsolutePath().substring(1) + "/");
		return ret.elements();
	}
}
