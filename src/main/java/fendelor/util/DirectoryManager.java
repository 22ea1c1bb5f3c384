/*
 * Finds and remembers a writable application folder on the device's file systems through the Java
 * ME FileConnection API. Constructing an instance stores it in a static field, and the static
 * helpers reach it through that field, so the constructor must run before getFileSystemRoots or
 * initRoots. initRoots first checks the app path stored in the property manager. Failing that, it
 * falls back to the cached list of roots, sorted largest first, and writes the chosen path back
 * under DIR_APP. doesDirectoryExist is the shared probe-and-create step used by the folder
 * searches.
 */
package fendelor.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class DirectoryManager {
    public static final String DIR_APP     = "app";
    public static final String DIR_ROOT    = "root";
    /**
     * Threshold compared against FileConnection.totalSize(), in bytes, to decide whether a root or
     * the stored folder's volume is large enough to use.
     */
    public static final long   MIN_SD_SIZE = 512000000L;
    static String log;
    /**
     * Last constructed instance. The static methods dereference it without a null check, so they
     * fail with NullPointerException while it is unset or after initStatic.
     */
    protected static DirectoryManager mThis;

    protected String             mLastError;
    /**
     * Cached roots sorted by total size, largest first. Filled lazily by getFileSystemRoots or
     * replaced by setFileSystemRoots.
     */
    protected DirectoryItem[]    mRoots;
    protected PropertyManagerMe mProperties;
    /**
     * Name of the application folder searched for and created under each root.
     */
    protected String             mAppDir;
    
    public DirectoryManager(String app_dir, PropertyManagerMe property_manager) {
        mProperties = property_manager;
        mAppDir     = app_dir;
        mThis       = this;
    }
    
    public static DirectoryManager getInstance() {
        return mThis;
    }

    /**
     * Only DIR_APP is recognised; any other name, DIR_ROOT included, yields null.
     */
    public String getDirectory(String directory_name) throws Exception {
        if (directory_name.equals(DIR_APP)) {
            return getAppDirectory();
        }
        return null;
    }

    
    /**
     * The root scan runs once and later calls return the cache. A failed scan leaves the cache
     * null and throws with the message recorded by getFileSystemRootsItems, so the next call scans
     * again.
     */
    public static DirectoryItem[] getFileSystemRoots() throws Exception {
        if (mThis.mRoots == null)
            mThis.mRoots = mThis.getFileSystemRootsItems();
        if (mThis.mRoots == null)
            throw new Exception(mThis.getLastError());
        return mThis.mRoots;
    }

    public static void setFileSystemRoots(DirectoryItem[] roots) {
        mThis.mRoots = roots;
    }
    
    protected String getXxxDirectory(String prop_name, String base_dir, String name, boolean store) throws Exception {
        return getXxxDirectory(prop_name,base_dir,name,store,false);
    }
    /**
     * With useStore fixed to false, the property lookup and write are skipped. The result is
     * therefore base_dir + name + "/", created if missing and optionally hidden. Failures from
     * doesDirectoryExist propagate because create is true.
     */
    protected String getXxxDirectory(String prop_name, String base_dir, String name, boolean store, boolean hidden) throws Exception {
        // Keeping the directory in the properties is disabled
        final boolean useStore = false;
        String ret = null;
        if (useStore) {
            ret = mProperties.getProperty(prop_name);
            if (ret != null && ret.length() > 0) {
        	return ret;
            }
        }
        ret = base_dir + name + "/";
        if (useStore) {
            mProperties.setProperty(prop_name, ret);
        }
        doesDirectoryExist(ret,true,hidden);
        return ret;
    }    

    
    /**
     * Tries each entry of base_dir in listing order as a parent for mAppDir and returns the first
     * path that exists or can be created. When that fails and recursion_level is above zero, it
     * descends into the entry, so level 0 checks only direct children and level 1 also checks
     * grandchildren. Returns null if nothing works or base_dir cannot be opened or listed.
     */
    private String searchDirectoryWithWriteAccess(String base_dir, int recursion_level) {
        FileConnection fc = null;
        try {
            fc = (FileConnection)Connector.open(base_dir, Connector.READ);
            Enumeration files = fc.list("*", true);
            String found_dir = null;
            while (files.hasMoreElements()) {
                String file_name = StringHelper.ensureSlashAtTheEnd(files.nextElement().toString().trim());
                String new_app_dir = base_dir + file_name + mAppDir + "/";
                try {
                    doesDirectoryExist(new_app_dir, true);
                    found_dir = new_app_dir;
                } catch (Exception ee) {
                    if (recursion_level <= 0)
                	continue;
                    String tmp_dir = searchDirectoryWithWriteAccess(base_dir+file_name,recursion_level-1);
                    if (tmp_dir == null)
                	continue;
                    found_dir = tmp_dir;
                }
                // Reached only after a success, so the first usable folder wins.
                break;
            }
            fc.close();
            return found_dir;
        } catch (Exception e) {
            if (fc != null)
                try { fc.close(); } catch (Exception e2) {}
            return null;
        }
    }
    public String getAppDirectory() throws Exception {
        return mProperties.getProperty(DIR_APP);
    }
    public void setAppDirectory(String dir) throws Exception {
        mProperties.setProperty(DIR_APP,dir);
    }
    
    /**
     * Returns true when a usable app folder is known or was created and stored under DIR_APP.
     * Returns false otherwise, with mLastError set only when an exception escaped.
     */
    public boolean initRoots(boolean usePhoneMem) {
        try {
        mLastError = null;
        boolean hasDir = false;
        String ret = mProperties.getProperty(DIR_APP);
        DirectoryItem item = null;
        if (ret != null && ret.length()>1) {
            try {
                FileConnection fc = (FileConnection)Connector.open(ret);
                if (fc.exists() && fc.isDirectory()) {
                    hasDir = true;
                } else {
                    hasDir = false;
                }
                // The item is built even when the path is not a directory. If open fails, item
                // stays null and the hasDir check below short-circuits before item is read.
                item = new DirectoryItem(ret,fc.totalSize());
                fc.close();
                fc = null;
            } catch (Exception e) {
                hasDir = false;
            }
            // A stored folder is kept without scanning only when its volume's total size exceeds
            // MIN_SD_SIZE.
            if (hasDir && item.mSize > MIN_SD_SIZE)
                return true;
        }
        mRoots = getFileSystemRoots();
        // Proceeds when there are several roots or none, when the single root is large enough, or
        // when phone memory is allowed. Otherwise the result is whether the stored folder exists.
        if (mRoots != null && (mRoots.length != 1 || mRoots[0].mSize >= MIN_SD_SIZE || usePhoneMem)) {
            for (int i=0;i < mRoots.length;i++) {
                if (mRoots[i].mAppPath == null)
                    continue;
                // With several roots, small ones are passed over, while a lone root is taken
                // whatever its size. Because roots are sorted largest first, the biggest root that
                // already holds the app folder wins.
                if (mRoots.length != 1 && mRoots[i].mSize <= MIN_SD_SIZE)
                    continue;
                ret = mRoots[i].mAppPath;
                mProperties.setProperty(DIR_APP,ret);
                return true;
            }
            // No root holds the folder yet, but the stored one still exists, so it is kept.
            if (hasDir)
        	return true;
            String new_app_dir = null;
            for (int i=0; i< mRoots.length;i++) {
                try {
                    if (mRoots.length > 1 && i==0 && mRoots[i].mInternal) // Skip the internal C: root when other roots exist
                        continue;
                    new_app_dir = StringHelper.ensureSlashAtTheEnd(mRoots[i].mPath) + mAppDir + "/";
                    try {
                        doesDirectoryExist(new_app_dir,true);
                        break;
                    } catch (Exception e2) {
                        // If the folder cannot be created directly, search the root's direct
                        // children first, then one level deeper.
                        new_app_dir = searchDirectoryWithWriteAccess(mRoots[i].mPath,0);
                        if (new_app_dir == null)
                            new_app_dir = searchDirectoryWithWriteAccess(mRoots[i].mPath,1);
                        break;
                    }
                } catch (Exception e2) {
                    new_app_dir = null;
                }
            }
            if (new_app_dir == null) {
                return false;
            }
            mProperties.setProperty(DIR_APP,new_app_dir);
        } else
            return  hasDir;
        } catch (Exception e) {
            mLastError = "0104 Could not create application directory!"+ " (" + e.getMessage() + ")";
            return false;
        }
        return true;
    }

    /**
     * Returns null and sets mLastError if any root cannot be opened, discarding roots already
     * read.
     */
    private DirectoryItem[] getFileSystemRootsItems() {
        Enumeration en     = FileSystemRegistry.listRoots();
        Vector vec = new Vector();
        DirectoryItem ret[];
        while (en.hasMoreElements()) {
            String root = (String) en.nextElement();
            FileConnection fc = null;
            try {
        	String filePathRoot;
        	if (root.startsWith("/")) {
        	    filePathRoot = "file://" + root;
        	} else {
        	    filePathRoot = "file:///" + root;
        	}
        	fc = (FileConnection) Connector.open(filePathRoot, Connector.READ);
        	if (fc.exists() && fc.isDirectory()) {
                    DirectoryItem di = new DirectoryItem(fc.getURL(), fc.totalSize());
                    // Duplicates are found through DirectoryItem.equals. A duplicate whose mReal
                    // is set replaces the kept one and moves to the end.
                    int i = vec.indexOf(di);
                    if (i == -1) {
                        vec.addElement(di);
                    } else if (di.mReal) {
                	vec.removeElementAt(i);
                	vec.addElement(di);
                    }
        	    // Lists the root, hidden entries included, and records the first entry naming
        	    // mAppDir as this root's app path with a trailing slash.
        	    Enumeration en2 = fc.list("*", true);
        	    while (en2.hasMoreElements()) {
                        String fn = en2.nextElement().toString();
                        // Entry names are lowercased for matching, so only a lowercase mAppDir
                        // can match. The trailing slash is optional.
                        if (fn.toLowerCase().equals(mAppDir) || fn.toLowerCase().equals(mAppDir + "/")) {
                            di.mAppPath = StringHelper.ensureSlashAtTheEnd(StringHelper.ensureSlashAtTheEnd(fc.getURL()) + fn);
                            break;
                        }
        	    }
        	}
        	fc.close();
        	fc = null;
            } catch (Exception e) {
                e.printStackTrace();
                if (fc != null)
                    try { fc.close(); } catch (Exception e2) {}
                mLastError = "0107 (2)Could not open filesystem root"+ " @ (" + e.getMessage() + ")";
                return null;
            }
        }

        int size = vec.size();
        if (size > 0) {
            ret = new DirectoryItem[size];
            for (int i=0;i<size;i++) {
                ret[i] = (DirectoryItem)vec.elementAt(i);
            }
            //Sort the roots by size...
            for (int j=1;j<ret.length;j++) {
                // Bubble sort by descending size, in which equal sizes keep their order; sizes 10,
                // 30, 20 become 30, 20, 10.
                for (int i=0;i<ret.length-1;i++) {
                    if (ret[i].mSize < ret[i+1].mSize) {
                        DirectoryItem temp = ret[i];
                        ret[i]   = ret[i+1];
                        ret[i+1] = temp;
                    }
                }
            }
        } else {
            ret = new DirectoryItem[0];
        }
        return ret;
    }


    public String getLastError() {
        return mLastError;
    }


    /**
     * True only for a non-null path longer than one character that opens and exists; any error
     * yields false.
     */
    public static boolean doesFileExist(String file) {
        boolean ret = false;
        if (file != null && file.length() > 1) {
            try {
                FileConnection fc = (FileConnection) Connector.open(file, Connector.READ);
                if (fc.exists()) {
                    ret = true;
                }
                fc.close();
                fc = null;
            } catch (Exception e) {
                ret = false;
            }
        }
        return ret;
    }

    public static boolean doesDirectoryExist(String dir, boolean create) throws Exception {
        return doesDirectoryExist(dir,create,false);
    }
    /**
     * Returns true when dir is an existing directory or was just created, and false when it is
     * absent and create is false. Any failure, including a plain file with that name, returns
     * false when create is false. When create is true, the failure is rethrown as IOException with
     * dir appended.
     */
    public static boolean doesDirectoryExist(String dir, boolean create, boolean hidden) throws Exception {
        FileConnection fc = null;
        try {
            boolean ret = false;
            fc = (FileConnection) Connector.open(dir);
            if (fc.exists()) {
                if (!fc.isDirectory()) {
                    throw new WmException("0108 createDirectory(@) a file with the same name already exists!", dir);
                }
                ret = true;
            } else {
                if (create) {
                    fc.mkdir();
                    ret = true;
                }
            }
            // Hidden is applied after the existence check, whether the folder was found or made.
            if (hidden) {
        	fc.setHidden(true);
            }
            fc.close();
            fc = null;
            return ret;
        } catch (Exception e) {
            if (fc != null)
                try { fc.close(); } catch (Exception e2) {}
            if (!create)
                return false;
            throw new IOException(e.getMessage() + " " + dir);
        }

    }

    /**
     * One file-system root: its URL, total size, flags derived from the path, and the app folder
     * found in it, if any.
     */
    public static class DirectoryItem {
        public String mPath;
        public String mAppPath;
        public long   mSize;
        public boolean mReal;
        public boolean mInternal;
        public DirectoryItem(String path, long size) {
            mPath = !path.startsWith("file")?"file:///" + path:path;
            mSize = size;
            int f = mPath.indexOf(':');
            int l = mPath.lastIndexOf(':');
            mReal = f != l;
            // Any C: or c: in the path marks the root as internal, and initRoots may skip such a
            // root at index 0.
            mInternal = mPath.indexOf("C:") != -1 || mPath.indexOf("c:") != -1; 
        }
        /**
         * Matches only when sizes are equal and positive and paths are equal, so roots reporting
         * size 0 are never merged.
         */
        public boolean equals(Object obj) {
            if (obj instanceof DirectoryItem) {
                DirectoryItem i = (DirectoryItem)obj;
                if (i.mSize > 0 && i.mSize == mSize && mPath.equals(i.mPath))
                    return true;
            }
            return false;
        }
        public String toString() {
            return mPath+ " size:"+mSize+" realPath:"+mReal+" internal:"+mInternal+" appPath:"+mAppPath;
        }
    }
    /**
     * Clears the singleton; a new instance must be constructed before the static methods are used
     * again.
     */
    public static void initStatic() {
        mThis = null;
    }
}
