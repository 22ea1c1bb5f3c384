/*
 * Synchronises a local "tracks" folder with a server through HTTP requests to its "/synchronize"
 * endpoint, each carrying the navigation-browser info, user and password held in mProperties.
 * start, or run on a background thread, fetches the remote and local file lists and mirrors
 * deletions in both directions by renaming. It then uploads and downloads the changed tracks.
 * Progress passes through progressCurrentItemInternal, which drops repeated messages and turns a
 * pending cancel into an exception before reaching the protected hooks. getFolder and syncMaps
 * fetch whole map folders as tar streams.
 */
package fendelor.plugins.FileSync;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import fendelor.apps.navBrowser.NavBrowserInfoPublisher;
import fendelor.io.FileIo;
import fendelor.io.FileList;
import fendelor.io.TarStreamParser;
import fendelor.util.StringHelper;

public class FileSyncClient implements Runnable
{
	/**
	 * Cleared at the start of run and set to the exception if the run fails, so a caller can
	 * inspect it after the thread ends.
	 */
	public Exception mLastAsyncResult;
	private Hashtable mProperties = new Hashtable();
	/**
	 * Volatile so that a cancel from another thread is seen by the worker, which only notices it
	 * at its next progress report.
	 */
	private volatile boolean mCancel = false;
	private String mServerUrl;
	private String mBasePath;

	public FileSyncClient(String serverUrl, String localBasePath, String user, String password) throws Exception {
		mServerUrl = serverUrl;
		mBasePath = localBasePath;
		mProperties.put("navbr_info", NavBrowserInfoPublisher.getNavbrInfoString());
		mProperties.put("user", user);
		mProperties.put("password", password);
	}
	
	public void cancel() {
		mCancel = true;
	}

	public void run() {
		try {
			mLastAsyncResult = null;
			start();
		}
		catch (Exception e) {
			System.out.println("ERROR: " + e);
			mLastAsyncResult = e;
			// The final report uses LEVEL_FINISHED, which is exempt from the cancel check;
			// anything it throws is ignored so the original error stays recorded.
			try { progressCurrentItemInternal(LEVEL_FINISHED, ""); } catch (Exception ex) {}
		}
	}

	public void start() throws Exception
	{
		// Resetting here means a cancel issued before start has no effect.
		mCancel = false;
		syncTracks();
		progressCurrentItemInternal(LEVEL_FINISHED, "");
	}

	protected String getBasePath() {
		return mBasePath;
	}
	
	/**
	 * Throws for any name with a ".." segment; otherwise appends the name to the base path as
	 * returned by StringHelper.ensureSlashAtTheEnd.
	 */
	protected String CreateFullPath(String folderOrFile) throws Exception {
		if (containsParentReference(folderOrFile))
			throw new Exception("Ungültiger Dateiname: \"" + folderOrFile + "\"!");
		String app_folder = StringHelper.ensureSlashAtTheEnd(getBasePath());
		return app_folder + folderOrFile;
	}

	private static boolean containsParentReference(String path) {
		// Backslashes count as separators and each segment is trimmed, so "a\\ ..\\b" is rejected
		// because its middle segment " .." trims to "..". Looping while start <= len also tests
		// the last segment after the final separator.
		String p = path.replace('\\', '/');
		int start = 0;
		int len = p.length();
		while (start <= len) {
			int end = p.indexOf('/', start);
			if (end < 0)
				end = len;
			if (p.substring(start, end).trim().equals(".."))
				return true;
			start = end + 1;
		}
		return false;
	}

    private void syncMaps() throws Exception {
    	FileList mapsRemote = getFileListRemote("maps", 1);
    	FileList mapsLocal = getFileListLocal("maps", 1);
    	FileList mapsToDownload = FileList.changedFiles(false, false, mapsRemote, mapsLocal);
    	
    	int limit = mapsToDownload.getFileCount();
    	for (int i=0; i<limit; i++) {
    		FileList.FileListEntry entry = mapsToDownload.getFile(i);
    		// Each entry stands for one map, named by the directory part of its relative name.
    		String mapName = FileIo.getDirectoryFromPath(entry.mRealtivFullFileName);
    		String mapFolderName = "maps/" + mapName;
			String progressString = "Hole Karte: " + mapName;
			progressCurrentItemInternal(LEVEL_TEXT, progressString);
    		
			// getFolder returns the name of the last file it wrote; a map counts as complete only
			// when that name contains "atlas.mf".
			String lastFileInMap = getFolder(mapFolderName);
			if (lastFileInMap.indexOf("atlas.mf")<0)
				throw new Exception("Karte konnte nicht vollständig geladen werden \"" + mapFolderName + "\"!");
			progressCurrentItemFinished();
    	}
		if (limit == 0) {
			progressCurrentItemInternal(LEVEL_TEXT, "Karten: alles aktuell.");
			progressCurrentItemFinished();
		}
    }
    
    /**
     * Throws when the version request fails, so returning normally means the server answered.
     */
    public void isAlive() throws Exception {
    	getVersion(); // does all neccessary
    }

    private void syncTracks() throws Exception {
    	FileList tracksRemote = getFileListRemote("tracks", -1);
    	FileList tracksLocal = getFileListLocal("tracks", -1);
    	boolean nothingToDo=true;

    	// Upload candidates are the local entries that FileList.changedFiles reports against the
    	// remote list; downloads come from the reverse comparison.
    	FileList tracksToUpload = FileList.changedFiles(false, false, tracksLocal, tracksRemote);
    	FileList tracksToDownload = FileList.changedFiles(false, false, tracksRemote, tracksLocal);
    	
    	int limit;
    	
    	// Mirror local deletions by renaming the unchanged remote files
    	limit = tracksToUpload.getFileCount();
    	for (int i=0; i<limit; i++) {
    		FileList.FileListEntry entry = tracksToUpload.getFile(i);
    		if (entry.isDeletedFile()) {
    			String origFileName = entry.getUndeletedFileName();
    			FileList.FileListEntry remoteEntry = tracksRemote.getFile(origFileName);
    			// The remote file is renamed only if it still matches the deleted local entry
    			// (hasChanged returns 0); a remote copy changed in the meantime is left in place.
    			if ((remoteEntry != null) && (remoteEntry.hasChanged(entry, false) == 0)) {
    				origFileName = FileIo.combinePath("tracks", origFileName);
    				System.out.println("remote-rename-from: " + origFileName);
    				System.out.println("remote-rename-to  : " + entry.getDeletedFileName(false));
    				renameFile(origFileName, entry.getDeletedFileName(false));
    				remoteEntry.markAsDeleted();
    			}
    		}
    	}

    	// Mirror remote deletions by renaming the unchanged local files
    	limit = tracksToDownload.getFileCount();
    	for (int i=0; i<limit; i++) {
    		FileList.FileListEntry entry = tracksToDownload.getFile(i);
    		if (entry.isDeletedFile()) {
    			String origFileName = entry.getUndeletedFileName();
    			FileList.FileListEntry localEntry = tracksLocal.getFile(origFileName);
    			if ((localEntry != null) && (localEntry.hasChanged(entry, false) == 0)) {
    				String newFilename = localEntry.getDeletedFileName(false);
    				System.out.println("localRename-from: " + localEntry.mFullFileName);
    				System.out.println("localRename-to  : " + newFilename);
    				// The local rename uses the full path with backslashes turned into slashes.
    				FileIo.rename(localEntry.mFullFileName.replace('\\', '/'), newFilename);
    				localEntry.markAsDeleted();
    			}
    		}
    	}

    	// Process tracks to upload
    	limit = tracksToUpload.getFileCount();
    	// Any entry in either list clears nothingToDo, including deleted entries that were only
    	// renamed.
    	if (limit > 0)
    		nothingToDo = false;
    	for (int i=0; i<limit; i++) {
    		FileList.FileListEntry entry = tracksToUpload.getFile(i);
    		// Deleted entries were handled by the renames above and are not transferred.
    		if (!entry.isDeletedFile()) {
				String progressString = "Schicke Track: " + entry.mRealtivFullFileName;
				progressCurrentItemInternal(LEVEL_TEXT, progressString);
				putFile(FileIo.combinePath("tracks", entry.mRealtivFullFileName));
				progressCurrentItemFinished();
    		}
    	}
    	
    	// Process tracks to download
    	limit = tracksToDownload.getFileCount();
    	if (limit > 0)
    		nothingToDo = false;
    	for (int i=0; i<limit; i++) {
    		FileList.FileListEntry entry = tracksToDownload.getFile(i);
    		if (!entry.isDeletedFile()) {
    			String progressString = "Hole Track: " + entry.mRealtivFullFileName;
    			progressCurrentItemInternal(LEVEL_TEXT, progressString);
    			getFile(FileIo.combinePath("tracks/", entry.mRealtivFullFileName));
    			progressCurrentItemFinished();
    		}
    	}
    	
		if (nothingToDo) {
			progressCurrentItemInternal(LEVEL_TEXT, "Tracks: alles aktuell.");
			progressCurrentItemFinished();
		}
    }

    /**
     * Downloads a folder as a tar stream in reply to an empty post. Each entry is written below
     * relativFoldername through CreateFullPath, creating its directories first. A
     * TarEofReachedException ends the transfer normally. The method returns the name of the last
     * file fully written, or null if none was.
     */
    private String getFolder(final String relativFoldername) throws Exception {
    	String url = getDestinationServerUrl() + "/synchronize?op=getfolder&folder=" + encodeUrl(relativFoldername);
		final HttpConnectionHelper tl = new HttpConnectionHelper(url, mProperties);

		// anonymous classes need final variable..
		final long[] bytesRead = new long[1];
		final long[] bytesTotal = new long[1];
		final String[] lastSucessFullyReadFile = new String[1];
		
		try {
			tl.postData(null, 0, new TarStreamParser() {
				protected void processOneFile(DataInputStream is, String fileName, long fileSize) throws Exception {
					// The total length is taken from the connection when the first entry arrives
					// and reused for every later percentage.
					if (bytesTotal[0] == 0)
						bytesTotal[0] = tl.mCurrentConnection.getLength();
					
					String relativeFileName = StringHelper.ensureSlashAtTheEnd(relativFoldername) + fileName; 
					relativeFileName = relativeFileName.replace('\\', '/');
					String fullFileName = CreateFullPath(relativeFileName);
					String fullDir = FileIo.getDirectoryFromPath(fullFileName);
					
					FileIo.createDirectoryRecursive(fullDir);
					// Tar header block
					bytesRead[0] += 512;
					
					new FileIo(fullFileName, 3)
					{
						protected void process(InputStream istream, OutputStream ostream, Object context) throws Exception
						{
							int cnt = 0;
							byte[] buffer = new byte[4096];
							long dataRead = 0;
							try {
								for (;;) {
									// Reads at most 4096 bytes per call and never past fileSize,
									// so the tar stream stays positioned at the next entry; a read
									// of zero or less before fileSize is reached throws.
									int dataToRead = (int)(fileSize - dataRead);
									if (dataToRead > buffer.length)
										dataToRead = buffer.length;
									if (dataToRead>0) {
										int read = is.read(buffer, 0, dataToRead);
										if (read>0) {
											bytesRead[0] += read;
											ostream.write(buffer, 0, read);
											dataRead += read;
											// Progress is reported on every tenth successful read,
											// plus once after each file.
											if ((++cnt % 10)==0)
												progressReadData(bytesRead[0], bytesTotal[0]);
										}
										else {
											System.out.println("WARNING: We should not reach that point i guess.");
											throw new Exception("Datei unvollständig: \"" + fileName + "\"!");
										}
									}
									else
										return;
								}
							}
							catch (Exception e) {
								e.printStackTrace();
								throw e;
							}
						}
					}.process();

					lastSucessFullyReadFile[0] = fileName;
					// Correct "bytesRead" by the padding up to the next 512 byte block
					int remainder = (int)fileSize % 512;
					// Example: a 1000-byte file adds 512 header bytes, 1000 data bytes and 24
					// padding bytes, 1536 in all.
					if (remainder != 0)
						bytesRead[0] += (512 - remainder);
					progressReadData(bytesRead[0], bytesTotal[0]);
				}
			});
		}
		catch (TarStreamParser.TarEofReachedException e) {
			System.out.println("e: " + e);
		}
		
		return lastSucessFullyReadFile[0];
    }
    
    public String getVersion() throws Exception {
    	String url = getDestinationServerUrl() + "/synchronize?op=getversion";
		HttpConnectionHelper tl = new HttpConnectionHelper(url, mProperties);
    	// Returns the raw response text of a request with an empty body.
    	return tl.sendData("");
    }
    
    public void getFile(final String relativFilename) throws Exception {
    	String url = getDestinationServerUrl() + "/synchronize?op=getfile&file=" + encodeUrl(relativFilename);
		final HttpConnectionHelper tl = new HttpConnectionHelper(url, mProperties);

		// The server's response is written straight into the local file, whose path goes through
		// CreateFullPath, so a ".." name throws before any request is made.
		new FileIo(CreateFullPath(relativFilename), 3)
		{
			protected void process(InputStream istream, OutputStream ostream, Object context) throws Exception
			{
				tl.storeData("", ostream);
			}
		}.process();
    }
    
    public void putFile(final String relativFilename) throws Exception {
    	String url = getDestinationServerUrl() + "/synchronize?op=putfile&file=" + encodeUrl(relativFilename);
		final HttpConnectionHelper tl = new HttpConnectionHelper(url, mProperties);

		final String[] result = new String[1]; 
		new FileIo(CreateFullPath(relativFilename))
		{
			protected void process(InputStream istream, OutputStream ostream, Object context) throws Exception
			{
				// The file's size, cast to int, is passed as the body length.
				result[0] = tl.sendData(istream, (int)getFileSize());
			}
		}.process();
		// Throws unless the server's reply passes parseResult.
		parseResult(result[0]);	
    }
    
    public void renameFile(String relativFilename, String newName) throws Exception {
    	// Both the old and the new name are encoded, and the reply is checked the same way as for
    	// an upload.
    	String url = getDestinationServerUrl() + "/synchronize?op=renamefile&file=" + encodeUrl(relativFilename) + "&newfilename=" + encodeUrl(newName);
		HttpConnectionHelper tl = new HttpConnectionHelper(url, mProperties);
    	String result = tl.sendData("");
    	parseResult(result);
    }
    
    public FileList getFileListLocal(String folder, int maxDepth) throws Exception {
		String app_folder = StringHelper.ensureSlashAtTheEnd(getBasePath());
		// The folder is resolved under the base path and passed to FileList with maxDepth.
		return new FileList(maxDepth, new String[] { app_folder + folder });
    }

    public FileList getFileListRemote(String folder, int maxDepth) throws Exception {
    	String url = getDestinationServerUrl() + "/synchronize?op=getfilelist&folder=" + folder + "&maxdepth=" + maxDepth;
    	HttpConnectionHelper tl = new HttpConnectionHelper(url, mProperties);
		String data = tl.sendData("");
		// A reply starting with "ERROR;" becomes an exception carrying the first part that
		// StringHelper.split2 returns for the rest; any other reply is parsed as a file list.
		if (data.startsWith("ERROR;")) {
			String[] parts = StringHelper.split2(data.substring(6), ';');
			throw new Exception("Fehler von Remote: \"" + parts[0] + "\"");
		}
		return FileList.fromString(data);
    }
    
    /**
     * Any reply starting with "OK;" passes. An "ERROR" reply that StringHelper.split yields as
     * three fields throws with the other two fields joined by a comma, and anything else throws as
     * unexpected.
     */
    private void parseResult(String result) throws Exception {
    	if (result.startsWith("OK;")) {
    		// nothing to do
		}
		else {
			String[] parts = StringHelper.split(result, ';', 3);
			if ((parts.length == 3) && parts[0].equals("ERROR"))
				throw new Exception(parts[1] + "," + parts[2]);
			else
				throw new Exception("Unexpected Response: \"" + result + "\"!");
		}
    }

    /**
     * Works on ISO-8859-1 bytes and keeps only ASCII letters, digits, '_', '-', '/' and '.'; every
     * other byte is escaped as '%' plus StringHelper.byte2hex of it. Bytes above 127 are negative
     * in Java, fail every range test and are escaped too.
     */
    private static String encodeUrl(String str) throws Exception {
    	StringBuffer ret = new StringBuffer();
    	byte[] data = str.getBytes("ISO-8859-1");
    	for (int i=0, len=data.length; i<len; i++) {
    		byte ch = data[i];
    		if ((('0' <= ch) && (ch <= '9')))
    			ret.append((char)ch);
    		else if ((('A' <= ch) && (ch <= 'Z')))
    			ret.append((char)ch);
    		else if ((('a' <= ch) && (ch <= 'z')))
    			ret.append((char)ch);
    		else if ((ch == '_') || (ch == '-') || (ch == '/') || (ch == '.'))
    			ret.append((char)ch);
    		else
    			ret.append("%" + StringHelper.byte2hex(ch));
    	}
    	return ret.toString();
    }

    private String getDestinationServerUrl() {
    	return mServerUrl;
    }

    /**
     * One slot per level holds the last item passed on for that level, so repeats can be
     * suppressed; the slots live as long as the client.
     */
    private String[] lastProgressItem = new String[4];
    
    private void progressCurrentItemInternal(int level, String item) throws Exception {
    	// Once cancelled, every level except LEVEL_FINISHED throws. The sync therefore aborts at
    	// the next report, even mid-download through progressReadData, while the finishing report
    	// still gets through.
    	if ((mCancel) && (level != LEVEL_FINISHED))
			throw new Exception("Abgebrochen!");
    	String last = lastProgressItem[level]; // this is a reference intentionally (not "equal") !
    	// The reference test short-cuts identical strings, and equals catches equal copies such as
    	// freshly built percent text, so each distinct text is passed on only once per level in a
    	// row.
    	if ((last != item) && ((last == null) || !last.equals(item))) {
    		progressCurrentItem(level, item);
    		lastProgressItem[level] = item;
    	}
    }
    
    /**
     * These default hooks print to standard output; subclasses override them to show progress.
     */
    protected void progressCurrentItem(int level, String item) {
    	System.out.println(level + ": " + item);
    }

    protected void progressCurrentItemFinished() {    	
    	System.out.println(" OK");
    }

    protected void progressReadData(long bytesRead, long bytesTotal) throws Exception {
    	// Gives the percentage with two decimals: 1536 of 4096 bytes gives 15360000 / 4096 = 3750,
    	// shown as "37.5%". bytesTotal must not be zero, since the long division would then throw
    	// ArithmeticException.
    	long percent_l = bytesRead * 10000 / bytesTotal;
    	double percent_d = ((double)percent_l)/100;
    	progressCurrentItemInternal(LEVEL_PERCENT, percent_d + "%");
    }

    /**
     * These levels index lastProgressItem, and LEVEL_MAX equals its four slots.
     */
    public static final int LEVEL_TEXT = 0;
    public static final int LEVEL_PERCENT = 1;
    public static final int LEVEL_ITEM_FINISHED = 2;
    public static final int LEVEL_FINISHED = 3;
    public static final int LEVEL_MAX = 4;
}
