package onyx.ftp.server;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The client's view of the files below the root directory: "/"-paths, the current directory, and
 * their file URLs. No path leads above the root.
 */
public class VirtualDirectory {

    /** file URL of the root, ending in '/' */
    private String mRootUrl;

    /** current directory, "/" or "/a/b" */
    private String mCurrentDir = "/";

    public VirtualDirectory(String rootUrl) {
        mRootUrl = rootUrl.endsWith("/") ? rootUrl : rootUrl + "/";
    }

    public String getCurrentDirectory() {
        return mCurrentDir;
    }

    /**
     * @param path absolute or relative to the current directory, may be null
     * @return the absolute "/"-path with "." and ".." resolved, without a trailing '/'
     */
    public String getAbsoluteName(String path) {
        if (path == null || path.length() == 0) {
            return mCurrentDir;
        }
        String full = path.startsWith("/") ? path : mCurrentDir + "/" + path;
        java.util.Vector parts = new java.util.Vector();
        java.util.StringTokenizer st = new java.util.StringTokenizer(full, "/");
        while (st.hasMoreTokens()) {
            String part = st.nextToken();
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.removeElementAt(parts.size() - 1);
                }
            } else if (!part.equals(".")) {
                parts.addElement(part);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.size(); i++) {
            sb.append('/').append(parts.elementAt(i));
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /**
     * @param absoluteName a "/"-path from getAbsoluteName
     * @return its file URL (a directory URL must get its '/' from the caller)
     */
    public String getPhysicalName(String absoluteName) {
        return mRootUrl + absoluteName.substring(1);
    }

    /**
     * CWD and CDUP ("..").
     * @return false, leaving the current directory, if the directory does not exist
     */
    public boolean changeDirectory(String path) throws IOException {
        String name = getAbsoluteName(path);
        String url = getPhysicalName(name);
        FileConnection fc = (FileConnection) Connector.open(url.endsWith("/") ? url : url + "/", Connector.READ);
        try {
            if (!fc.exists() || !fc.isDirectory()) {
                return false;
            }
        } finally {
            fc.close();
        }
        mCurrentDir = name;
        return true;
    }
}
