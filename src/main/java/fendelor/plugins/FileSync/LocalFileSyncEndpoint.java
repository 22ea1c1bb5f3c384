/*
 * Maps a sync endpoint's relative file names onto a local directory and hands reads, writes,
 * renames, deletes and listings to FileIo. Each operation first builds an absolute path with
 * CreateFullPath, which joins the base path and the relative name. A file can be soft-deleted:
 * markAsDeleted renames it with a "--" prefix through renameFile, which first removes any file
 * already at the target name. isAlive is empty, so a liveness check on this endpoint never fails.
 */
package fendelor.plugins.FileSync;

import java.io.InputStream;
import java.io.OutputStream;

import fendelor.io.FileIo;
import fendelor.io.FileList;
import fendelor.io.InputStreamContainer;
import fendelor.util.StringHelper;

public class LocalFileSyncEndpoint implements IFileSyncEndpoint
{
	private String mBasePath;

	public LocalFileSyncEndpoint(String localBasePath) throws Exception
	{   
		mBasePath = localBasePath;
	}

	public String getName()
	{
		return "Lokal(" + FileIo.getFileFromPath(mBasePath) + ")";
	}

	public void isAlive() throws Exception
	{
	}

	public InputStreamContainer getFile(String relativFilename) throws Exception
	{
		return FileIo.getFile(CreateFullPath(relativFilename));
	}

	public boolean supportsLastModifiedTime()
	{
		return FileIo.supportsLastModifiedTime();
	}

	public void putFile(final InputStream istream, final String relativFilename, final long lastModifiedTime) throws Exception
	{

		// Only a slash after the first character triggers directory creation. For example,
		// "a/b.txt" creates "a" under the base path, while "b.txt" or "/b.txt" skips this step.
		if (relativFilename.indexOf('/') > 0)
		{
			//Create directory if necessary
			String directory = FileIo.getDirectoryFromPath(relativFilename);
			directory = CreateFullPath(directory);
			FileIo.createDirectoryRecursive(directory);        	  
		}

		// 3: open mode used for writing the target file
		new FileIo(CreateFullPath(relativFilename), 3)
		{
			@Override
			protected void process(InputStream istr, OutputStream ostream, Object context) throws Exception
			{	  
				// A time of zero or less counts as unknown, so the file keeps the timestamp it
				// gets from being written.
				if (lastModifiedTime > 0)
				{
					setLastModified(lastModifiedTime);
				}
				FileIo.copyStreamContent(istream, ostream);
			}
		}.process();
	}

	@Override
	public void renameFile(String relativFilename, String newFilename) throws Exception
	{
		// Backslashes are turned into forward slashes so the whole path uses one separator style
		// before its directory is split off.
		String srcFile =  CreateFullPath(relativFilename).replace('\\', '/');
		String dstFile = FileIo.combinePath(FileIo.getDirectoryFromPath(srcFile), newFilename);
		// Any file already at the target name is removed first, so the rename overwrites it.
		if (FileIo.exists(dstFile))
		{
			FileIo.delete(dstFile);
		}
		FileIo.rename(srcFile, newFilename);
	}

	@Override
	public void markAsDeleted(String relativFilename) throws Exception
	{
		String fileName = FileIo.getFileFromPath(relativFilename);
		// Names that already start with "--" are left alone, so marking twice does not stack
		// prefixes. For example, "x.txt" becomes "--x.txt" and then stays that way.
		if (!fileName.startsWith("--"))
		{
			renameFile(relativFilename, "--" + fileName);
		}
	}

	public void deleteFile(String relativFilename) throws Exception
	{
		String srcFile =  CreateFullPath(relativFilename).replace('\\', '/');
		if (FileIo.exists(srcFile))
		{
			FileIo.delete(srcFile);
		}
	}


	public FileList getFileList(String folder, int maxDepth) throws Exception
	{
		return new FileList(maxDepth, 
				new String[] { CreateFullPath(folder) }
		);
	}

	protected String getBasePath()
	{
		return mBasePath;
	}

	/**
	 * The relative name is appended unchanged. For example, base "/data/app" and "sub/a.txt" give
	 * "/data/app/sub/a.txt".
	 */
	protected String CreateFullPath(String folderOrFile) throws Exception
	{
		String app_folder = StringHelper.ensureSlashAtTheEnd(getBasePath());

		return app_folder + folderOrFile;
	}



}
