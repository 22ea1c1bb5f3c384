/*
 * One side of a sync, used by FileSyncLogic. Paths passed in are the sync folder combined with a
 * file's relative name. Failures are reported by throwing.
 */
package fendelor.plugins.FileSync;

import java.io.InputStream;

import fendelor.io.FileList;
import fendelor.io.InputStreamContainer;

public interface IFileSyncEndpoint {	
    public String getName();
    
    public void isAlive() throws Exception;
    
	public FileList getFileList(String folder, int maxDepth)
			throws Exception;

	public InputStreamContainer getFile(String relativFilename) throws Exception;

	public void putFile(InputStream istream, String relativFilename, long lastModifiedTime)
			throws Exception;

	public void markAsDeleted(String relativFilename) throws Exception;
	
	public void renameFile(String relativFilename, String newName) throws Exception;

	/**
	 * Decides whether FileSyncLogic compares last-modified times; they are only used when both
	 * endpoints return true.
	 */
	public boolean supportsLastModifiedTime();

}
