/*
 * Runs a two-way sync of one folder between a local and a remote endpoint. run calls syncFiles,
 * which reads both file lists and computes changed sets in each direction with
 * FileList.changedFiles. It sends deletions first and then copies files, reporting each step
 * through protected progress hooks that subclasses override. A cancel flag is checked on every
 * progress report, and repeated identical reports per level are suppressed.
 */
package fendelor.plugins.FileSync;

import fendelor.io.FileIo;
import fendelor.io.FileList;
import fendelor.io.InputStreamContainer;

public class FileSyncLogic implements Runnable{
	public static final int LEVEL_TEXT = 0;
	public static final int LEVEL_FINISHED = 3;
	/**
	 * Sizes lastProgressItem, so any level passed to progressCurrentItemInternal must lie between
	 * 0 and 3.
	 */
	public static final int LEVEL_MAX = 4;
	
	private IFileSyncEndpoint mEndpointLocal;
	private IFileSyncEndpoint mEndpointRemote; 
	private String mFolderToSync;
	/**
	 * Set by cancel; only read in progressCurrentItemInternal, so cancelling takes effect at the
	 * next progress report.
	 */
	private boolean mCancel;
	public boolean mDebugOutput = false;
	/**
	 * Last string reported per level, used to skip reports that repeat the previous one.
	 */
	private String[] lastProgressItem = new String[LEVEL_MAX];
	private boolean mNothingChanged;
	
	
	public FileSyncLogic(IFileSyncEndpoint endpointLocal , IFileSyncEndpoint endpointRemote, String folder) 
			throws Exception{
		mEndpointLocal = endpointLocal;
		mEndpointRemote = endpointRemote;
		mFolderToSync = folder;
	}
	
	public void cancel(){
		mCancel = true;
	}
	
	/**
	 * Throws as soon as either endpoint fails its check; the local endpoint is checked first.
	 */
	public void isAlive() throws Exception{
		mEndpointLocal.isAlive();
		mEndpointRemote.isAlive();
	}
	
	/**
	 * Runnable.run cannot throw checked exceptions, so failures are printed and rethrown as a
	 * RuntimeException carrying only the exception's text.
	 */
	public void run(){
		try{
			syncFiles(mFolderToSync);			
		}catch(Exception ex){
			ex.printStackTrace();
			throw new RuntimeException(ex.toString());
		}		
	}
	
	/**
	 * For every tombstone in files, the original name is looked up in the other side's list. The
	 * deletion is only sent when that side's entry exists and hasChanged returns 0. Example: a
	 * local tombstone for a.gpx deletes the remote a.gpx only if the remote copy reports no
	 * change. The entry is then also marked deleted in memory.
	 */
	private void transferDeletions(String folder, FileList files, FileList otherFiles, 
			IFileSyncEndpoint to) throws Exception{
		int limit = files.getFileCount();
		for (int i=0; i<limit; i++){
			FileList.FileListEntry entry = files.getFile(i);
			if (entry.isDeletedFile()){
				String origFileName = entry.getUndeletedFileName();
				// Validated before the name is combined with the folder and sent to an endpoint.
				checkRelativeFileName(origFileName);
				FileList.FileListEntry remoteEntry = otherFiles.getFile(origFileName);
				if (remoteEntry != null && remoteEntry.hasChanged(entry, false) == 0){
					origFileName = FileIo.combinePath(folder, origFileName);
					String progressString = "loesche " + origFileName + " auf " + to.getName();
					progressCurrentItemInternal(LEVEL_TEXT, progressString);
					to.markAsDeleted(origFileName);
					remoteEntry.markAsDeleted();
					progressCurrentItemFinished();
				}
			}
		}		
	}
	
	/**
	 * Copies every non-tombstone entry from one endpoint to the other, passing the entry's
	 * mLastModified along. The source stream container is closed in the finally block even when
	 * putFile throws.
	 */
	private void transferFiles(String folder, FileList files,
			IFileSyncEndpoint from , IFileSyncEndpoint to) throws Exception{
		int limit = files.getFileCount();
		for (int i=0; i<limit; i++){
			FileList.FileListEntry entry = files.getFile(i);
			if (entry.isDeletedFile()){
				continue;
			}
			checkRelativeFileName(entry.mRealtivFullFileName);
			String fileName = FileIo.combinePath(folder, entry.mRealtivFullFileName);
			
			String progressString = fileName + " von " + from.getName() +
					" nach " + to.getName();
			progressCurrentItemInternal(LEVEL_TEXT, progressString);
			
			InputStreamContainer instr = null;
			try{
				instr = from.getFile(fileName);
				to.putFile(instr.getInputStream(), fileName, entry.mLastModified);
			}finally{
				if (instr != null){
					instr.close();
				}
			}
		
			progressCurrentItemFinished();
		}
	}
	
	private void syncFiles(String folder) throws Exception{
		// -1 is passed as the depth limit for both lists, so both sides are listed with the same
		// limit.
		FileList tracksLocal = mEndpointLocal.getFileList(folder, -1);
		FileList tracksRemote = mEndpointRemote.getFileList(folder, -1);
		
		boolean useLastModifiedTimestamps;
		// Timestamps are used only when both endpoints support them.
		if (mEndpointLocal.supportsLastModifiedTime() &&
			mEndpointRemote.supportsLastModifiedTime()){
			useLastModifiedTimestamps = true;
		} else {
			useLastModifiedTimestamps = false;
		}
		
		// The same call with the lists swapped gives the other direction: files to upload, then
		// files to download.
		FileList tracksToUpload = FileList.changedFiles(mDebugOutput, 
				useLastModifiedTimestamps, tracksLocal, tracksRemote);
		FileList tracksToDownload = FileList.changedFiles(mDebugOutput, 
				useLastModifiedTimestamps, tracksRemote, tracksLocal);
		
		boolean nothingChanged;
		if (tracksToUpload.getFileCount() == 0 && tracksToDownload.getFileCount() == 0){
			nothingChanged = true;
		} else {
			nothingChanged = false;
		}
		
		// Deletions run before any copying.
		transferDeletions(folder, tracksToUpload, tracksRemote, mEndpointRemote);
		transferDeletions(folder, tracksToDownload, tracksLocal, mEndpointLocal);
		
		transferFiles(folder, tracksToUpload, mEndpointLocal, mEndpointRemote);
		transferFiles(folder, tracksToDownload, mEndpointRemote, mEndpointLocal);
		
		// Set only after all transfers succeed; an exception leaves the previous value in place.
		mNothingChanged = nothingChanged;
		
		if (nothingChanged){
			progressCurrentItemInternal(LEVEL_TEXT, folder + ": alles aktuell.");
			progressCurrentItemFinished();
		}
	}
	
	/**
	 * Returns true until a completed run finds both change sets empty, because mNothingChanged
	 * starts out false.
	 */
	public boolean somethingChanged(){
		return ! mNothingChanged;
	}
	
	/**
	 * Splits the name on '/' and '\' and rejects any segment that is exactly "..". For "a/../b"
	 * the segments are a, .., b, so it throws; "a..b" and "..." pass. Because the loop runs while
	 * start <= len, the empty segment after a trailing separator is checked too, and an empty name
	 * passes.
	 */
	private static void checkRelativeFileName(String name) throws Exception{
		int len = name.length();
		int start = 0;
		while (start <= len){
			int end = start;
			while (end < len && name.charAt(end) != '/' && name.charAt(end) != '\\'){
				end++;
			}
			if (end - start == 2 && name.charAt(start) == '.' && name.charAt(start + 1) == '.'){
				throw new Exception("Ungueltiger Dateiname: \"" + name + "\"");
			}
			start = end + 1;
		}
	}
	
	private void progressCurrentItemInternal(int level, String item)  throws Exception{
		// Cancelling raises an exception at the next report of any level other than
		// LEVEL_FINISHED, which stops the running transfer loop.
		if (level != LEVEL_FINISHED && mCancel){
			//wenn mal viele Items abgearbeitet werden, kann so abgebrochen werden
			throw new Exception("Abgebrochen!");
		}
		String last = lastProgressItem[level];
		// Skips the report when it is the same reference, including both null, or an equal string.
		if (last != item && !(last != null && last.equals(item))){
			progressCurrentItem(level, item);
			lastProgressItem[level] = item;
		}
	}
	
	protected void progressCurrentItem(int level, String item){
		if (mDebugOutput){
			System.out.print(level + ": " + item);
		}
	}

	protected void progressCurrentItemFinished(){
		if (mDebugOutput){
			System.out.println(" OK");
		}
	}
}
