package fendelor.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Displayable;

import onyx.microedition.io.IFileConnectionEx;

import fendelor.gui.AlertBox;
import fendelor.gui.GuiMaster;
import fendelor.util.CallbackRunnable;
import fendelor.util.IComparator;
import fendelor.util.Log;
import fendelor.util.MathUtil;
import fendelor.util.StringHelper;
import fendelor.util.StringTokenizer;
import fendelor.util.VectorNS;
import fendelor.util.WmException;

/**
 * File Access Abstraction
 */
public abstract class FileIo implements CallbackRunnable
	{
	public static final int MODE_READ=Connector.READ;
	/**
	 * The extra bits 256, 512 and 1024 only tell the modes apart in the switch of process(). A
	 * mode must be passed exactly as one of these constants, never or-ed together.
	 */
	public static final int MODE_READ_DELETE=Connector.READ_WRITE|1024;
	public static final int MODE_WRITE=Connector.READ_WRITE;
	public static final int MODE_WRITE_IF_NOT_EXISTS=Connector.READ_WRITE|256;
	public static final int MODE_APPEND=Connector.READ_WRITE|512;
	public static final int FLAG_NO_ERROR_IF_NOT_EXISTS=1;
	
	FileConnection fc;
	
	public int mMode;
	public String mFilename;
	public Object mContext;
	public int mOperationFlags;

	/**
	 * @param file_name The name of the file to process.
	 */
	public FileIo(String file_name)
		{
		this(file_name,MODE_READ);
		}
	public FileIo(String file_name,int mode)
		{
		this(file_name,mode,null);
		}

	public FileIo(String file_name,int mode,int flags)
		{
		this(file_name,mode,null);
		this.mOperationFlags = flags;
		}

	/**
	 * @param file_name The name of the file to process.
	 * @param mode The operation mode:
	 * <ul>
	 * <li>{@link #MODE_READ}
	 * <li>{@link #MODE_WRITE}
	 * </ul>
	 * @param context An optional context for process().
	 */
	public FileIo(String file_name,int mode,Object context)
		{
		this.mFilename = file_name;
		this.mMode = mode;
		this.mContext = context;
		}

	/**
	 * Errors are only logged here and never reach the caller of run().
	 */
	public void run()
		{
		try
			{
			this.process();
			}
		catch(Throwable e)
			{
			Log.logErrorNoUi("FILE_IO Error "+e+" "+this.mFilename);
			}
		}
		
	public void finish()
		{
		}

	/**
	 * Get the length of <code>this</code> file.
	 * @return The length of <code>this</code> file.
	 */
	public long getFileSize() throws Exception
		{
		// fc is only open while process() runs, so this is meaningful only inside the process
		// callback.
		return (this.fc == null ? 0 : this.fc.fileSize());
		}
		
	/**
	 * Checks if the underlying filesystem implementation
	 * supports setting of file last modified time
	 * stamps.
	 * @return <code>true</code> if {@link #setLastModified(long)}
	 * is supported, <code>false</code> otherwise.
	 */
	public static boolean supportsLastModifiedTime()
		{
		return(true);
		}

	/**
	 * Set the last modified timestamp of <code>this</code> file.
	 * @param timeStamp The new timestamp to set (same format as {@link System#currentTimeMillis()}).
	 */
	public void setLastModified(long timeStamp)
		{
		// This does nothing when there is no connection or when it lacks the extended interface,
		// even though supportsLastModifiedTime() always returns true.
		if(this.fc instanceof IFileConnectionEx)
			{
			((IFileConnectionEx)this.fc).setLastModified(timeStamp);
			}
		}
	
	private InputStream processRead(boolean pck)  throws Exception
		{
		InputStream istream=null;

		if ((fc == null))
			{
			if (pck)
				{
				istream = FileDB.getFile(mFilename,null,10);
				// The cast relies on FileDB returning a FileInputStream. An empty result counts as
				// a missing file.
				if (((FileInputStream)istream).isEmpty())
					{
					throw new IOException("File not found \""+mFilename+"\"!");
					}
				}
			else
				{
				int slash = mFilename.lastIndexOf('/');
				// Only the last path segment is kept, so "res:/data/a.txt" loads the class
				// resource "/res/raw/a.txt". A missing resource yields null, which is rejected
				// below.
				istream = this.getClass().getResourceAsStream("/res/raw/" + mFilename.substring(slash + 1));
				}

			if ((istream == null))
				{
				throw new IllegalArgumentException(StringHelper.replaceVariables("0021 Konnte Datei nicht öffnen! \"@\"",new String[]{mFilename}));
				}
			}
		else
			{
			if(FileIo.exists(this.mFilename,this.fc) == false)
				{
				// With FLAG_NO_ERROR_IF_NOT_EXISTS a missing file does not throw. The process
				// callback then receives a null istream.
				if((mOperationFlags & FileIo.FLAG_NO_ERROR_IF_NOT_EXISTS)==0)
					{
					throw new IllegalArgumentException(StringHelper.replaceVariables("0021 Konnte Datei nicht öffnen! \"@\"",new String[]{mFilename}));
					}
				}
			else
				{
				istream = fc.openInputStream();
				}
			}
		return(istream);
		}

	/**
	 * Get a file input stream
	 */
	public static InputStreamContainer getFile(String f) throws Exception
		{
		InputStreamContainerImpl ret = new InputStreamContainerImpl();
		try
			{
			// The caller owns the returned container and must close it. On failure it is closed
			// here before the exception is rethrown.
			FileConnection fc = (FileConnection)Connector.open(f,Connector.READ_WRITE);
			ret.mConnection = fc;
			ret.mInputStream = fc.openInputStream();
			return(ret);
			}
		catch(Exception e)
			{
			ret.close();
			throw e;
			}
		}
	
	/**
	 * Implementation of the trigger method. During this method, the file can be accessed for
	 * reading/writing/appending depending on the constructor parameter <code>mode</code>.
	 * Provide <code>mode</code> == {@link #MODE_WRITE} to write the file, {@link #MODE_APPEND}
	 * to append to it and {@link #MODE_READ} to read its content.
	 * Note that only one of those flags can be provided at the same time (no bit mask allowed).
	 * @param istream The stream for reading data into this file. This stream is <code>null</code>
	 * if this file was opened in write or appending mode.
	 * @param ostream The stream for writing data to this file. This stream is <code>null</code>
	 * if this file was opened in read mode.
	 * @param context An optional context object set by the constructor.
	 * @throws Exception Whatever occurs during writing the data. The runner of this object has
	 * to handle the exception (e.g. should log it to {@link fendelor.util.Log}).
	 */
	protected abstract void process(InputStream istream,OutputStream ostream,Object context) throws Exception;

	/**
	 * Process this file object. This method first opens this file according
	 * to the class variables like {@link #mFilename} and {@link #mMode}. Problems during
	 * file opening will result in an exception.
	 * Second, {@link #process(InputStream, OutputStream, Object)} is invoked with the needed
	 * streams. If this method terminates, the streams we have opened are getting
	 * closed again automatically, also in the case of exceptions.
	 * Note that the processing of this file is <i>not</i> executed
	 * in a thread! This allows to use this call also in writing variable size data (e.g.
	 * when using <code>ByteArrayInputStream</code>) to a stream in a nested call
	 * from {@link #process(InputStream, OutputStream, Object)}.
	 */
	public void process() throws Exception
		{
		InputStream istream=null;
		OutputStream ostream=null;
		boolean processed = false;
		try
			{
			boolean pck = false;
			if (mFilename.indexOf(".pk") != -1)
				pck = true;
			try
				{
				// A connection is opened for MODE_WRITE, or for any name that neither starts with
				// "res:" nor contains ".pk" anywhere. Otherwise fc stays null, so processRead
				// falls back to FileDB or a bundled resource, and the other write modes leave
				// ostream null.
				if (mMode == MODE_WRITE ||(mFilename.startsWith("res:") == false && !pck))
					fc = (FileConnection)Connector.open(mFilename,mMode & 0xFF);

				switch(mMode)
					{
					case MODE_READ:
					case MODE_READ_DELETE:
						istream = processRead(pck);
						break;

					case MODE_WRITE:
						if(fc != null)
							{
							if(FileIo.exists(this.mFilename,fc))
								{
								try
									{
									// A failed delete is only printed. The following create() then
									// decides whether writing can go on.
									fc.delete();
									}
								catch(Exception e)
									{
									System.out.println("Delete failed? "+e);
									}
								}

							fc.create();
							ostream = fc.openOutputStream();
							}
						break;

					case MODE_WRITE_IF_NOT_EXISTS:
						if(fc != null)
							{
							if (FileIo.exists(this.mFilename,fc) ==false)
								{
								fc.create();
								ostream = fc.openOutputStream();
								}
							else
								{
								// If the file already exists, nothing is written and the process
								// callback is never invoked.
								fc.close();
								return;
								}
							}
						break;

					case MODE_APPEND:
						if(fc != null)
							{
							if(FileIo.exists(this.mFilename,fc) == false)
								{
								fc.create();
								ostream = fc.openOutputStream();
								}
							else
								{
								// Opening at the current size positions the stream at the end of
								// the file, so writes are appended.
								ostream = fc.openOutputStream(fc.fileSize());
								}
							}
						break;
					}

				this.process(istream,ostream,mContext);
				processed = true;
				// Any name that was processed without an exception is cached as existing. A
				// read-and-delete name is dropped from the cache again once it is deleted.
				FileIo.setExists(this.mFilename.toLowerCase(),true);
				} 
			catch (Exception e)
				{
				e.printStackTrace();
				throw e;
				}
			}
		finally
			{
			try
				{
				if(istream != null) istream.close();
				if(ostream != null)
					{
					ostream.flush();
					ostream.close();
					}
				}
			finally
				{
				if(fc != null)
					{
					// The read-and-delete removal runs only after both streams are closed, and only
					// when process() went through, so a failed read keeps the file.
					try
						{
						if(this.mMode == FileIo.MODE_READ_DELETE && processed)
							{
							fc.delete();
							FileIo.removeExists(this.mFilename);
							}
						}
					finally
						{
						fc.close();
						}
					}
				}
			}
		}
		
	/**
	 * This never touches the file system. A name that is not cached yet reports false.
	 */
	public static boolean existsLazy(String filename)
		{
		String key = filename.toLowerCase();
		Object ret = FileIo.mFileNameCache1.get(key);
        if (ret == null)
        	{
        	ret = FileIo.mFileNameCache2.get(key);
        	}
        
        boolean lret = false;
        
        if (ret != null)
        	{
            lret = ((Boolean)ret).booleanValue();
        	}

        return(lret);
		}

	public static boolean exists(String filename)
		{
		return(exists(filename,null));
		}

	public static boolean exists(String filename,FileConnection fc)
		{
		String key = filename.toLowerCase();
		Object ret = FileIo.mFileNameCache1.get(key);
        if (ret == null)
        	{
        	ret = FileIo.mFileNameCache2.get(key);
        	}
        
        boolean lret = false;
        
        // The cache is checked first, so a cached answer never reaches the file system. A failed
        // lookup is cached as false, like a missing file.
        if (ret == null)
        	{
        	boolean temp_con = (fc == null);
        	try
				{
				if(temp_con)
					{
					fc = (FileConnection)Connector.open(filename);
					}

				lret = fc.exists();
				}
			catch(Exception e)
				{
				Log.println("exists "+e);
				}
			finally
				{
				// Only a connection opened here is closed. A connection passed in by the caller
				// stays open.
				if(fc != null && temp_con)
					{
					try
						{
						fc.close();
						}
					catch(Exception e) {} // Close must never throw an exception!
					}
				}

        	FileIo.setExists(key,lret);
        	}
        else
        	{
            lret = ((Boolean)ret).booleanValue();
        	}

        return(lret);
		}
		
	private static void removeExists(String filename)
		{
		String key = filename.toLowerCase();
		FileIo.mFileNameCache1.remove(key);
		FileIo.mFileNameCache2.remove(key);
		}
		
	/**
	 * This is a two-generation cache keyed by lowercased name. The first 300 puts go into cache1
	 * and the next 300 into cache2. The 601st put makes cache2 the new cache1, starts an empty
	 * cache2 and resets the counter. Overwriting a key still counts as a put.
	 */
	private static void setExists(String filename,boolean exists)
		{
		if (FileIo.mCacheCount < 300)
			{
			FileIo.mCacheCount++;
			if (exists)
				FileIo.mFileNameCache1.put(filename,Boolean.TRUE);
			else
				FileIo.mFileNameCache1.put(filename,Boolean.FALSE);
			}
        else if (FileIo.mCacheCount < 600)
        	{
            FileIo.mCacheCount++;
            if (exists)
            	FileIo.mFileNameCache2.put(filename,Boolean.TRUE);
            else
            	FileIo.mFileNameCache2.put(filename,Boolean.FALSE);
            }
        else
        	{
            FileIo.mCacheCount = 0;
            FileIo.mFileNameCache1 = FileIo.mFileNameCache2;
            FileIo.mFileNameCache2 = new Hashtable(301);
            if (exists)
            	FileIo.mFileNameCache1.put(filename,Boolean.TRUE);
            else
            	FileIo.mFileNameCache1.put(filename,Boolean.FALSE);
            }
		}

	public static void deleteNoError(String filename)
		{
		try
			{
			if(FileIo.exists(filename))
				{
				FileIo.delete(filename);
				}
			}
		catch (Exception e) {}
		}

	public static void delete(String filename) throws Exception
		{
		// The false here selects the overload without a progress popup, which goes through the
		// array version.
		FileIo.delete(filename,false);
		}

	public static void deleteCache()
		{
		// The counter is not reset here, so later puts continue the current generation count.
		FileIo.mFileNameCache1.clear();
		FileIo.mFileNameCache2.clear();
		}

	public static void dir2Vector(String path,VectorNS result) throws Exception
		{
		FileConnection fc = (FileConnection)Connector.open(path);
		try
			{
			if (fc.exists())
				{
				// Full paths are appended to result without clearing it. A missing path adds
				// nothing.
				Enumeration dbs = fc.list("*", true);
				if (dbs != null)
					{
					while (dbs.hasMoreElements())
						{
						String dir = StringHelper.ensureSlashAtTheEnd(path)+(String)dbs.nextElement();
						result.addElement(dir);
						}
					}
				}
			}
		finally
			{
			fc.close();
			}
		}

	/**
	 * Delete a list of files/directories. The files/directories ARE deleted
	 * recursively, i.e. if any of these files/directories cannot be
	 * deleted, they are left intact together with their parent directories.
	 * @param fileOrDirectories The Vector of file or directory names to delete. NOTE that
	 * every name must end with an separating "/"!
	 * @param useProgress If <code>true</code>, a popup window is shown for the progress.
	 */
	public static void delete(String[] fileOrDirectories, boolean useProgress) throws Exception
		{
		Displayable cd = null;
		if(useProgress)
			{
			cd = GuiMaster.getDefaultDisplay().getCurrent();
			}
		try
			{
			if (fileOrDirectories != null && fileOrDirectories.length != 0)
				{
				AlertBox.AlertInfo progressInfo = new AlertBox.AlertInfo();
				if(useProgress)
					{
					AlertBox.showProgress("Dateien","Dateien löschen",progressInfo);
					}

				// The counters and both caches are reset before deleting, so names removed here
				// cannot later be answered as existing from the cache.
				FileIo.mCount = 0;
				FileIo.mCacheCount = 0;
				FileIo.mFileNameCache1.clear();
				FileIo.mFileNameCache2.clear();

				for (int i=0;i<fileOrDirectories.length;i++)
					{
					// Null entries and single-character names such as "/" are skipped. Each
					// remaining entry must exist, or a WmException is thrown.
					if (fileOrDirectories[i] != null && fileOrDirectories[i].length() > 1)
						{
						FileIo.delete(fileOrDirectories[i],true,progressInfo);
						}
					}
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		finally
			{
			if(cd != null)
				{
				GuiMaster.getDefaultDisplay().setCurrent(cd);
				}
			}
		}

	/**
	 * Delete a directory recursively. The directory IS deleted
	 * recursively, i.e. if any of these files/directories cannot be
	 * deleted, they are left intact together with their parent directories.
	 * @param fileOrDirectory The directory to delete. NOTE that
	 * if multiple directories are to be deleted, use the version with the String[] as the
	 * first argument.
	 * @param useProgress If <code>true</code>, a popup window is shown for the progress.
	 * @see #delete(String[],boolean)
	 */
	public static void delete(String fileOrDirectory, boolean useProgress) throws Exception
		{
		FileIo.delete(new String[]{fileOrDirectory},useProgress);
		}

	public static void createDirectoryRecursive(String dir) throws Exception
		{
		// Only URL-like paths containing ':' are handled. Ancestors are created first, and the
		// recursion stops at the first ancestor that already exists.
		if(dir != null && dir.indexOf(':') != -1)
			{
			if(FileIo.exists(StringHelper.ensureSlashAtTheEnd(dir)) == false)
				{
				String base_dir = FileIo.getDirectoryFromPath(dir);
				FileIo.createDirectoryRecursive(base_dir);
				FileIo.createDirectory(StringHelper.ensureSlashAtTheEnd(dir));
				}
			}
		}
	
	private static void delete(String filename, boolean existsCheck, AlertBox.AlertInfo progressInfo) throws Exception
		{
		FileConnection fc = (FileConnection)Connector.open(filename, Connector.READ_WRITE);
		try
			{
			if(existsCheck && fc.exists() == false) throw new WmException("0049 File Not found: \"@\"!",filename);
			if(fc.isDirectory())
				{
				// Children are deleted before their directory; hidden entries are included.
				Enumeration en = fc.list("*",true);
				for(;en.hasMoreElements();)
					{
					String fn = en.nextElement().toString();
					delete(fc.getURL()+fn,false,progressInfo);
					}
				}
		
			// After a cancel, no more entries are deleted, although the recursion still walks into
			// the remaining children.
			if(progressInfo.mIsCancel == false)
				{
				fc.delete();
				
				FileIo.mCount++;
				// The progress text is updated only every 10 deletions.
				if (FileIo.mCount % 10 == 0)
					{
					progressInfo.setInfo(" gelöscht:"+FileIo.mCount);
					}
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		finally
			{
			if (fc != null)
				{
				fc.close();
				}
			}
		}

	public static void copyDirectory(String src, String dest, String excluded, boolean useProgress) throws IOException
		{
		try
			{
			if(src != null && src.length() != 0 && dest != null && dest.length() != 0)
				{
				AlertBox.AlertInfo progressInfo = new AlertBox.AlertInfo();
				if(useProgress) AlertBox.showProgress("Dateien","Dateien kopieren",progressInfo);

				StringTokenizer folders = new StringTokenizer(dest,"/");
				String folder = "";
				while(folders.hasMoreTokens())
					{
					folder = folder+folders.nextToken()+"/";
					if(folder.endsWith(":/"))
						{
						folder = folder+"//";
						}
					else
						{
						FileConnection c = (FileConnection)Connector.open(folder,Connector.READ_WRITE);
						if(c.exists() == false)
							{
							c.mkdir();
							}
						c.close();
						}
					}

				FileIo.mCount = 0;
				// One 4 KB buffer is shared by the whole recursive copy. The private copy helper
				// reads into it, and it is released in the finally block.
				FileIo.mBuffer = new byte[1024*4];
				copyDirectory((FileConnection)Connector.open(src, Connector.READ),
						(FileConnection)Connector.open(dest, Connector.READ_WRITE), excluded, progressInfo);
				}
			}
		finally
			{
			FileIo.mBuffer = null;
			}
		}

	private static int mCount;
	private static byte[] mBuffer;

	private static void copyDirectory(FileConnection src, FileConnection dest, String excluded, AlertBox.AlertInfo progressInfo) throws IOException
		{
		try
		{
		if(progressInfo.mIsCancel == false)
			{
			if(src.exists() == false) throw new IOException("copyFiles: Can not find source: "+src.getPath()+".");
			if(src.canRead() == false) throw new IOException("copyFiles: No right to source: "+src.getPath()+".");

			if(src.isDirectory())
				{
				if(dest.exists() == false)
					{
					dest.mkdir();
					}
		
				Enumeration en = src.list("*",true);
				for(;en.hasMoreElements();)
					{
					String fn = en.nextElement().toString();
					// The exclusion is a prefix match against the lowercased entry name, applied
					// at every directory level.
					if(excluded == null || fn.toLowerCase().startsWith(excluded) == false)
						{
						FileConnection dest1 = (FileConnection)Connector.open(dest.getURL()+fn,Connector.READ_WRITE);
						FileConnection src1 = (FileConnection)Connector.open(src.getURL()+fn,Connector.READ);
						copyDirectory(src1, dest1, excluded, progressInfo);
						}
					}
				}
			else
				{
				InputStream in = null;
				OutputStream out = null;
				try
					{
					// An existing destination file is replaced, not merged.
					if(dest.exists())
						{
						dest.delete();
						}
					dest.create();

					in = src.openInputStream();
					out = dest.openOutputStream();
					
					long size = src.fileSize();
					boolean dataProgress = false;
					// Only files of at least 1e6 bytes get percentage progress. For 2,000,000
					// bytes the step is 200,000, so a new "p*10 %" message appears roughly every
					// 200,000 bytes.
					if(size >= 1e6) dataProgress = true;
					
					long dataCount=0,dataDel=size/10;
					
					for(int c,p=0;(c = in.read(FileIo.mBuffer)) >= 0;)
						{
						if(progressInfo.mIsCancel) break;
						
						if(c > 0)
							{
							out.write(FileIo.mBuffer,0,c);
							}
						
						if(dataProgress)
							{
							if(dataCount > p*dataDel)
								{
								progressInfo.setInfo(" kopiert:"+FileIo.mCount+"("+(p*10)+"%)");
								p++;
								}

							dataCount += c;
							}
						}
					
					FileIo.mCount++;
					if(progressInfo != null && FileIo.mCount % 10 == 0)
						{
						progressInfo.setInfo(" kopiert:"+FileIo.mCount);
						}
					} 
				catch(IOException e)
					{
					IOException ts = new IOException("copyFiles: Unable to copy file: " + src.getURL() + " to " + dest.getURL());
					throw ts;
					} 
				finally
					{
					if(out != null)
						{
						try
							{
							out.flush();
							out.close();
							}
						catch(Exception e) {}
						}

					if(in != null)
						{
						try
							{
							in.close();
							}
						catch(Exception e) {}
						}

					if(dest != null)
						{
						try
							{
							dest.close();
							}
						catch(Exception e) {}
						}

					if(src != null)
						{
						try
							{
							src.close();
							}
						catch(Exception e) {}
						}
					}
				}
			}
		}
		finally
			{
			try
				{
				dest.close();
				}
			catch(Exception e) {}
			try
				{
				src.close();
				}
			catch(Exception e) {}
			}
		}
	public static Hashtable mFileNameCache1 = new Hashtable(301);
	public static Hashtable mFileNameCache2 = new Hashtable(301);
	public static int mCacheCount=0;
	public static IComparator OrderAscending = new IComparator()
		{
		public int compare(Object a,Object b)
			{
			String x = a.toString();
			String y = b.toString();
			return x.compareTo(y);
			}
		};

	public static IComparator OrderDescending = new IComparator()
		{
		public int compare(Object a,Object b)
			{
			String x = a.toString();
			String y = b.toString();
			return y.compareTo(x);
			}
		};

	public static String getFileFromPath(String path)
		{
		if(path.endsWith("/"))
			{
			// A trailing slash is ignored, so "a/b/" gives "b".
			path = path.substring(0,path.length()-1);
			}

		int pos = path.lastIndexOf('/');
		String ret = (pos >= 0 ? path.substring(pos+1) : path);		
		return(ret);
		}

	public static String getDirectoryFromPath(String path)
		{
		int pos = path.lastIndexOf('/');
		// "a/b/c" and "a/b/" both give "a/b". A name without '/' gives "".
		String ret = (pos < 0 ? "" : path.substring(0,pos));		
		return(ret);
		}

	public static boolean createDirectory(String filename) throws Exception
		{
		boolean ret = false;

		if(FileIo.exists(filename) == false)
			{
			FileConnection fc = null;
			try
				{
				fc = (FileConnection)Connector.open(filename,Connector.READ_WRITE);
				if(!(FileIo.exists(filename,fc) && fc.isDirectory()))
					{
					fc.mkdir();
					FileIo.setExists(filename.toLowerCase(),true);
					// The result is true only when mkdir() ran here. The new directory is cached
					// as existing.
					ret = true;
					}
				}
			catch (Exception e)
				{
				throw e;
				}
			finally
				{
				if(fc != null)
					{
					fc.close();
					}
				}
			}

		return(ret);
		}

	public static String combinePath(String path, String file)
		{
		if(file.startsWith("/")) file = file.substring(1);

		// This joins with exactly one slash: ("a/","/b") and ("a","b") both give "a/b".
		return(path.endsWith("/") ? (path+file) : (path+"/"+file));
		}

	public static void rename(String filename,String newname) throws Exception
		{
		// The whole cache is cleared, because both the old and the new name change state.
		FileIo.deleteCache();
		FileConnection fc = (FileConnection)Connector.open(filename,Connector.READ_WRITE);
		try
			{
			if (fc.exists() == false)
				{
				throw new WmException ("0051 Rename directory \"@\" failed!\nDirectory not found!", filename);
				}

			fc.rename(newname);
			}
		catch (Exception e)
			{
			throw e;
			}
		finally
			{
			if(fc != null) fc.close();
			}
		}

	public static void copyStreamContent(InputStream srcStream,OutputStream dstStream) throws Exception
		{
    	// Read from the input channel and write to the output channel
		byte[] data = new byte[4096];
    	// Copying stops at the first read that returns 0 as well as at end of stream.
    	for(int l;(l = srcStream.read(data)) > 0;)
    		{
			dstStream.write(data,0,l);
    		}
		}
	
	/**
	 * Copy src file to dst file. An existing destination file is replaced.
	 * @param srcfile The source file to copy
	 * @param dstfile The destination file, will be created!
	 * @throws Exception Any exception that occurs while copying a file
	 */
	public static void copyFile(final String srcfile,final String dstfile) throws Exception
		{
		new FileIo(srcfile)
			{
			protected void process (final InputStream src_istream, final OutputStream src_ostream, final Object src_context) throws Exception
				{
				new FileIo (dstfile, MODE_WRITE)
					{
					protected void process (final InputStream dst_istream, final OutputStream dst_ostream, final Object dst_context) throws Exception
						{
						byte[] buf = new byte [2048];
						for(;;)
							{
							int bytes_read = src_istream.read (buf);
							// A read of 0 bytes loops again, and only -1 ends the copy. The
							// destination is opened while the source stream is still open.
							if(bytes_read > 0)
								{
								dst_ostream.write (buf, 0, bytes_read);
								}
							else if(bytes_read == -1)
								{
								break;
								}
							}
						}
					}.process();
				}
			}.process();
		}

	/**
	 * Read a file into a buffer.
	 * @param filePath The file path to read.
	 * @return The buffer.
	 * @throws Exception Any exception thrown while handling the file/buffer.
	 */
	public static byte[] file2buffer (String filePath) throws Exception
		{
		final byte[][] result = new byte[1][];
		new FileIo (filePath)
			{
			protected void process (final InputStream istream, final OutputStream ostream, final Object context) throws Exception
				{
				@SuppressWarnings("resource")
				DataInputStream dis = new DataInputStream (istream);
				// The array is sized from getFileSize(), which is 0 when there is no connection
				// ("res:" or ".pk" names). In that case the stream is read to its end instead. A
				// shorter stream makes readFully throw.
				if(this.fc == null)
					{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					FileIo.copyStreamContent(istream,bos);
					result [0] = bos.toByteArray();
					}
				else
					{
					result [0] = new byte [(int) this.getFileSize()];
					dis.readFully (result [0]);
					}
				}
			}.process();
		return result [0];
		}
	
	/**
	 * Lists all entries of a given FileConnection in the order given by orderMode.
	 * @param fc The FileConnection to return the entries of.
	 * @param pattern A pattern for the entries to return.
	 * @param file_dir Boolean that specifies if hidden entries are included.
	 * @param orderMode Order of the returned entries.
	 * @return File names sorted array.
	 */
	@SuppressWarnings("rawtypes")
	public static Object[] listFilesSorted (FileConnection fc, String pattern, boolean file_dir, IComparator orderMode) throws IOException
		{
		Enumeration en = fc.list (pattern, file_dir);
		VectorNS filesVector = new VectorNS();
        while (en.hasMoreElements()) {
            Object entry = en.nextElement();
   		  	filesVector.addElement (entry);
        }
        filesVector.trimToSize();
        Object[] elements = filesVector.getAllElements();
        Object[] destElements = new Object[elements.length];
        // The sorted result is written to destElements using the given comparator, which compares
        // toString() values.
        MathUtil.mergeSort (elements, destElements, 0, orderMode);
		return destElements;
		}

	/**
	 * Read the complete lines from end of file with at most maxLines lines.
	 * The end of line marker (typically <code>\n</code>) is not returned with the line!
	 * Note that this method is slow and not recommended for frequent usage!
	 * @param fileName The name of the file to read from the end
	 * @param maxLines Maximum number of lines to return. If negative,
	 * all lines are returned!
	 * @return The lines.
	 * @throws Exception Whatever from reading the file.
	 */
	public static Vector file2LinesFromEnd (String fileName, int maxLines) throws Exception
		{
		// This assumes about 150 bytes per line, so 20 lines reads the last 3000 bytes. A negative
		// value reads the whole file. Zero skips to the end and returns no lines. Longer lines can
		// give fewer than maxLines.
		final long offsetFromEnd = maxLines * 150;
		final Vector ret = new Vector();
		new FileIo (fileName)
			{
			protected void process (final InputStream istream, OutputStream ostream, Object context) throws Exception
				{
				long fileSize = this.getFileSize();
				long offset;
				if(offsetFromEnd < 0)
					{
					offset = 0;
					}
				else
					{
					offset = fileSize - offsetFromEnd;
					}
				
				if(offset > 0)
					{
					istream.skip (offset);
					}
				BufferedReader rd = new BufferedReader (new InputStreamReader (istream));
				// Drop the possibly incomplete first line after skipping
				if(offset > 0)
					{
					rd.readLine();
					}
				for(;;)
					{
					String line = rd.readLine();
					if(line == null)
						{
						break;
						}
					ret.addElement (line);
					}
				rd.close();
				if(maxLines > 0)
					{
					// Lines are dropped from the front, so the newest lines at the end of the file
					// are kept.
					int tooMuchLines = ret.size() - maxLines;
					if(tooMuchLines > 0)
						{
						for(int i=0;i<tooMuchLines;i++)
							{
							ret.removeElementAt (0);
							}
						}
					}
				}
			}.process();
		return ret;
		}

	/**
	 * Read complete file into a byte array.
	 * Note that this method is relatively slow and memory consuming!
	 * @param fileName The file name to read.
	 * @return The byte array of the complete file (empty for an empty file).
	 * @throws Exception Anything thrown from reading the file.
	 */
	public static byte[] file2Data (String fileName) throws Exception
		{
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		final byte[] buffer = new byte [1024];
		new FileIo (fileName)
			{
			@Override
			protected void process (InputStream istream, OutputStream ostream, Object context) throws Exception
				{
				for(;;)
					{
					int dataRead = istream.read (buffer);
					if(dataRead<= 0)
						{
						break;
						}
					data.write (buffer, 0, dataRead);
					}
				}
			}.process();
		return data.toByteArray();
		}

	/**
	 * Write raw data to a file.
	 * @param data The data to write
	 * @param fileName The file name to write
	 * @throws Exception Any exception thrown from handling the data
	 */
	public static void data2File (final byte[] data, String fileName) throws Exception
		{
		new FileIo (fileName,MODE_WRITE)
			{
			@Override
			protected void process (InputStream istream,OutputStream ostream,Object context) throws Exception
				{
				ostream.write (data);
				}
			}.process();
		}
	}
