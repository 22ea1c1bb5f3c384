/*
 * Fetches content files over HTTP into a local directory whose path contains "/net" and caches
 * them there, using one shared instance. Remote URLs are built by swapping everything up to and
 * including "/net" in the local path for the server base. Every download overload funnels into the
 * six-argument downloadFile, which can undo a 4-byte XOR header on PNG-looking data, reject newer
 * file versions and save the bytes to disk. On top of this sit a lazily loaded properties file
 * with backup-and-restore refresh, and marker files that record a 404 so a missing file is not
 * requested again.
 */
package fendelor.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import fendelor.apps.common.Application;
import fendelor.apps.common.IApplication;
import fendelor.util.Log;
import fendelor.util.MyHashtable;
import fendelor.util.StringHelper;

public class NetContentLoader  {

    private static final String PROP_CURRENT_SCREEN_RESOLUTION = "PROP_SCREEN_RES";

    private static final String Server = "http://lic.contentserver.example/net";

    public static final String PropertiesMf = "properties2.mf";
    public static final String PropertiesMfOld = "properties.mf";
    /**
     * Set by dontConnect; the six-argument downloadFile returns null without any request while it
     * is true.
     */
    private boolean mDontConnect;
    /**
     * Starts false and is re-queried on each getInstance call until it becomes true, after which
     * it stays true.
     */
    private boolean mHasNet;
    /**
     * Cached parsed properties; null means not loaded yet or last load failed, so the next
     * getProperties call tries again.
     */
    private MyHashtable mProperties;
    public static final int FILE_VERSION_NOT_SET = -1;


    private static NetContentLoader mInstance;
    /**
     * Index just past "/net" in local paths, computed from the first path seen and reused for all
     * later paths; 0 means not computed yet.
     */
    private static int LocalPathOffset = 0;

    public static NetContentLoader getInstance() {
        if (mInstance == null)
            mInstance = new NetContentLoader();

        // Network availability is checked on every call, so a device that gains a connection later
        // is noticed.
        if (!mInstance.mHasNet)
            mInstance.mHasNet = Application.hasNet();

        return mInstance;
    }

    /**
     * Drops the singleton and cached offset and clears the FileIo cache, so the next getInstance
     * starts fresh.
     */
    public static void initStatic() {
        mInstance = null;
        LocalPathOffset = 0;
        FileIo.deleteCache();
    }

    /**
     * Without network the flag is forced to true regardless of c.
     */
    public void dontConnect(boolean c) {
        if (mHasNet)
            mDontConnect = c;
        else
            mDontConnect = true;
    }

    public boolean isDontConnect() {
        return mHasNet ? mDontConnect : true;
    }

    /**
     * @param absolute_local_path (i.e. /lsd0/mypath/file.txt)
     * @return byte array of file
     */
    public byte[] downloadFile(String absolute_local_path) throws Exception {
        return downloadFile(absolute_local_path, 0, FILE_VERSION_NOT_SET);
    }

    public byte[] downloadFileForceDownload(String absolute_local_path) throws Exception {
        return downloadFile(false, absolute_local_path,null,0, FILE_VERSION_NOT_SET,true);
    }

    /**
     * @param absolute_local_path   (i.e. %app%/net/...)
     * @param checkLength           minimum file length          should be 0 in most cases
     * @param file_version_enforced FILE_VERSION_NOT_SET        (-1)=Don't check file version
     *                              otherwise a newer version on the server raises InvalidFileVersionException
     * @return byte array of file
     */
    public byte[] downloadFile(String absolute_local_path, int checkLength, int file_version_enforced) throws Exception {
        // Local-only paths never undo the PNG XOR header.
        boolean tryToPathIfPng = false;
        return downloadFile(tryToPathIfPng, absolute_local_path, null, checkLength, file_version_enforced);
    }

    public byte[] downloadFile(DualUrl url, int checkLength, int file_version_enforced) throws Exception {
        // A DualUrl carries an explicit remote path and always allows the PNG XOR undo.
        boolean tryToPathIfPng = true;
        return downloadFile(tryToPathIfPng, url.getLocalPath(), url.getRemotePath(), checkLength, file_version_enforced);
    }


    /**
     * @param absolute_local_path   local target path
     * @param absolute_remote_path  remote URL
     * @param checkLength           minimum file length
     * @param file_version_enforced (-1)=Don't check file version
     * @return byte array of file
     */
    public byte[] downloadFile(String absolute_local_path, String absolute_remote_path, int checkLength, int file_version_enforced) throws Exception {
        // The XOR undo is enabled exactly when an explicit remote path is given.
        boolean tryToPathIfPng = absolute_remote_path != null;
        return downloadFile(tryToPathIfPng, absolute_local_path, absolute_remote_path, checkLength, file_version_enforced);
    }

    public byte[] downloadFile(boolean tryToPathIfPng, String absolute_local_path, final String absolute_remote_path, int checkLength, int file_version_enforced) throws Exception {
        return downloadFile(tryToPathIfPng, absolute_local_path, absolute_remote_path, checkLength, file_version_enforced,false);
    }
    /**
     * Returns the downloaded bytes, or null when nothing was fetched or the data was too short. An
     * existing local file is not read back: the call returns null and leaves it untouched unless
     * forceDownload is set.
     */
    public byte[] downloadFile(boolean tryToPathIfPng, String absolute_local_path, final String absolute_remote_path, int checkLength, int file_version_enforced, boolean forceDownload) throws Exception {
        byte[] file_data = null;
        String dir = FileIo.getDirectoryFromPath(absolute_local_path);
        // A freshly created directory cannot hold the file, so the existence check only runs when
        // the directory was already there.
        if (!FileIo.exists(dir))
            FileIo.createDirectoryRecursive(dir);
        else if (FileIo.exists(absolute_local_path) && !forceDownload)
            return file_data;

        // Checked after the directory is created, so a disabled network still leaves the directory
        // in place.
        if (mDontConnect || !mHasNet)
            return file_data;

        String url = absolute_remote_path == null ? toRemotePath(absolute_local_path) : absolute_remote_path;
        HttpConnectionEx.ResponseInfo responseInfo = new HttpConnectionEx.ResponseInfo();
        // Any failure from the HTTP call propagates to the caller and nothing is written.
        file_data = HttpConnectionEx.getInstance().getOrPost(url, null, null, responseInfo);
        // Unxor after download:
        if (tryToPathIfPng && file_data != null && file_data.length > 4 && file_data[1] == 'P' && file_data[2] == 'N' && file_data[3] == 'G') {
            // Data whose bytes 1 to 3 read 'P','N','G' gets its first four bytes XORed back before
            // any length check or save.
            PatchInputStream.patchXor(file_data);
        }

        if (responseInfo.mHeaderProperties != null) {
            int file_version_response = responseInfo.mHeaderProperties.getInt("fileversion");
            // A header value of 0 is ignored; otherwise, e.g. enforced 3 and response 5 throws
            // before anything is saved, while response 3 passes.
            if (file_version_response != 0 && file_version_enforced != FILE_VERSION_NOT_SET && file_version_response > file_version_enforced)
                throw new InvalidFileVersionException(absolute_local_path, file_version_enforced, file_version_response);
        }

        // Empty data or data shorter than checkLength is discarded and not saved, e.g. checkLength
        // 100 with 80 bytes returns null.
        if ((file_data == null || checkLength > file_data.length) || file_data.length == 0) {
            file_data = null;
        } else {
            final byte[] bs = file_data;
            if (file_data != null) {
                // Anonymous FileIo subclass whose process callback writes the whole buffer to the
                // local path.
                new FileIo(absolute_local_path, 3) {
                    protected void process(InputStream istream, OutputStream ostream, Object context) throws Exception {
                        ostream.write(bs);
                    }

                }.process();
            }

        }
        return file_data;
    }

    /**
     * Reads the local copy when present; otherwise downloads it, which may yield null.
     */
    public byte[] getFile(String absolute_local_path) throws Exception {
        byte[] ret;
        if (!FileIo.exists(absolute_local_path))
            ret = downloadFile(absolute_local_path);
        else
            ret = FileIo.file2buffer(absolute_local_path);
        return ret;
    }


    public MyHashtable getProperties() throws Exception {
        if (mProperties == null) {
            mProperties = new MyHashtable();
            try {
                String fn = StringHelper.ensureSlashAtTheEnd(getLocalBasePath()) + PropertiesMf;
                byte[] prop_data = getFile(fn);
                // No data, e.g. offline, leaves the cache null so a later call retries.
                if (prop_data == null) {
                    mProperties = null;
                    return null;
                }
                mProperties.load(new ByteArrayInputStream(prop_data));
            } catch (Exception e) {
                Log.logErrorNoUi("Loading \"" + NetContentLoader.PropertiesMf + "\" failed!", e);
                // A parse or download error is logged and also leaves the cache null instead of
                // holding a half-filled table.
                mProperties = null;
            }
        }
        return mProperties;
    }

    public boolean hasLocalProperties() {
        boolean ret = false;
        try {
            String p = getLocalBasePath();
            ret = FileIo.exists(StringHelper.ensureSlashAtTheEnd(p) + NetContentLoader.PropertiesMf);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Renames the current properties file to a backup so getProperties must download a fresh copy;
     * on failure the backup is restored and an exception with a user-facing message about the
     * network connection is thrown.
     */
    public void updateProperties() throws Exception {
        mProperties = null; // force a reload
        String file = StringHelper.ensureSlashAtTheEnd(getLocalBasePath()) + NetContentLoader.PropertiesMf;
        String tmp_file = file + ".bak";
        boolean renamed = false;
        // Removes the file with the older name and any stale backup before backing up the current
        // file.
        FileIo.deleteNoError(StringHelper.ensureSlashAtTheEnd(getLocalBasePath()) + NetContentLoader.PropertiesMfOld);
        FileIo.deleteNoError(tmp_file);
        if (FileIo.exists(file)) {
            tmp_file = file + ".bak";
            FileIo.rename(file, PropertiesMf + ".bak");
            renamed = true;
        }
        MyHashtable props = null;

        try {
            // With the current file renamed away, getFile finds nothing locally and downloads.
            props = getProperties();
        } catch (Exception ex) {
            // props stays null, handled below
        }
        if (props == null) {
            if (renamed)
                FileIo.rename(tmp_file, NetContentLoader.PropertiesMf);
            throw new Exception("Laden fehlgeschlagen, bitte pr\u00fcfe Deine Netzverbindung (z.B. kein APN aktiv?) ");
        } else {
            // Reached only after a successful load, so the backup is no longer needed; errors
            // deleting it are ignored.
            if (tmp_file != null) {
                try {
                    FileIo.delete(tmp_file);
                } catch (Exception ex) {
                    ;
                }
            }
        }
    }

    public String getLocalBasePath() throws Exception {
        IApplication app = Application.getInstance();
        String navbr_dir = app.getDirectory("app");
        String net_dir = StringHelper.ensureSlashAtTheEnd(navbr_dir) + "net";
        return net_dir;
    }

    private String getRemoteBasePath() {
        return Server;

    }

    /**
     * Marker name is the file path with ".txt" appended.
     */
    private static String createMarkerFileName(String fn) {
        return fn + ".txt";
    }

    public static boolean doesMarkerFileExist(String fn) {
        return FileIo.exists(createMarkerFileName(fn));
    }

    /**
     * Errors writing the marker are logged and swallowed, so the caller's download result is
     * unaffected.
     */
    private static void createDummyMarkerFile(String fn, final String info) {
        final String markerFileName = createMarkerFileName(fn);

        try {
            new FileIo(markerFileName, 3) {

                @Override
                protected void process(InputStream istream, OutputStream ostream, Object context) throws Exception {
                    ostream.write((info + "\n").getBytes());
                }
            }.process();
        } catch (Exception ex) {
            Log.logErrorNoUi("createDummyMarkerFile: " + markerFileName + ex);
            ex.printStackTrace();
        }
    }

    /**
     * @param fn local file path
     * @param remoteUrl remote URL, or null to derive it from fn
     * @param retErrorInfo receives the HTTP error code, may be null
     * @return file data or null if not loaded
     * @throws Exception
     */
    public byte[] downloadFileMarker(String fn, String remoteUrl, int file_version_enforced, IoErrorInfo retErrorInfo) throws Exception {
        // Downloads fn unless a marker shows an earlier 404, and reports the HTTP error code
        // through retErrorInfo. Only interruption and version errors reach the caller; other
        // failures are logged and yield null.
        byte[] ret = null;

        try {
            // An existing marker skips the network entirely and reports 404 as if the server had
            // answered again.
            if (NetContentLoader.doesMarkerFileExist(fn)) {
                if (retErrorInfo != null) {
                    retErrorInfo.mHttpErrorCode = 404;
                }
            } else {
                // An explicit remote URL also enables the PNG XOR undo.
                ret = remoteUrl != null ? downloadFile(true, fn, remoteUrl, 0, file_version_enforced) : downloadFile(fn, 0, file_version_enforced);
            }
        } catch (java.lang.InterruptedException ex) {

            // Interruption and version mismatch go to the caller unchanged instead of being logged
            // like other failures.
            throw ex;
        } catch (InvalidFileVersionException ex) {
            throw ex;

        } catch (HttpException ex) {
            // Only a 404 leaves a marker, so other HTTP errors are retried on later calls.
            if (ex.mErrorCode == 404) {
                createDummyMarkerFile(fn, "httprepsonse=" + ex.mErrorCode);
            } else {
                Log.logErrorNoUi("Laden fehlgeschlagen!", ex);
            }
            if (retErrorInfo != null) {
                retErrorInfo.mHttpErrorCode = ex.mErrorCode;
            }
        } catch (Exception ex) {
            Log.logErrorNoUi("Laden fehlgeschlagen!", ex);

        }
        return ret;
    }

    // maps the part of a local path after "/net" onto the remote base path
    private String toRemotePath(String absolute_local_path) throws Exception {
        // E.g. "/a/net/x/y.png": indexOf gives 2, plus 4 gives 6, and the remote URL is the base
        // plus "/x/y.png"; later paths reuse 6, so they must share that prefix length.
        if (LocalPathOffset == 0) {
            LocalPathOffset = absolute_local_path.indexOf("/net");
            LocalPathOffset += 4; // skip past "/net"
        }

        return getRemoteBasePath() + absolute_local_path.substring(LocalPathOffset);

    }
}
