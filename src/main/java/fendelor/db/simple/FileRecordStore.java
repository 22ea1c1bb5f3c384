/*
 * Serves read-only, prefix-based lookups from binary data files laid out under a root directory by
 * the first two letters of the key. open keeps one FileRecordStore per root path, and the
 * constructor only checks that the root exists. getRecords picks the file from the lowercased key,
 * opens a stream on it that the store keeps in din, and hands that stream to an inner enumeration.
 * The enumeration skips to the first record whose key starts with the search key and then returns
 * records while they keep matching. Because din belongs to the store, each getRecords call closes
 * the stream of the enumeration it returned before.
 */
package fendelor.db.simple;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import fendelor.db.FileRecord;
import fendelor.db.FileRecordEnumeration;
import fendelor.db.FileRecordImpl;

public class FileRecordStore
{
	/**
	 * Cache of stores by root path; open is synchronized so two callers cannot create two stores
	 * for the same path.
	 */
	private static Hashtable stores = new Hashtable();
	private String storeRoot;
	private DataInputStream din;
	

	
	public static synchronized FileRecordStore open(String pathToProperties) throws Exception
	{
		FileRecordStore frs = (FileRecordStore)stores.get(pathToProperties);
		if (frs == null)
		{
			frs = new FileRecordStore(pathToProperties);
			stores.put(pathToProperties, frs);
		}
		return frs;

	}
	
	private FileRecordStore(String pathToProperties) throws Exception
	{
		storeRoot = pathToProperties;
		FileConnection fc = (FileConnection) Connector.open(storeRoot, Connector.READ);
		try
		{
			//--- first check if root exists
			if (!fc.exists())
			{
				throw new Exception ("FileRecordStore on "+pathToProperties+" does not exist");
			}
		}
		finally
		{
			try	{fc.close();} catch (IOException e) {log("FileRecordStore()"+e);}
		}
		
	}
	
	public FileRecordEnumeration getRecords(String key)
	{
		// Closing the previous stream ends any enumeration handed out earlier, whose later reads
		// then fail.
		if (din != null)
		{
			try
			{
				din.close();
			}
			catch (IOException e)
			{
				log("getRecords()"+e);
			}
		}
		// The empty result is built before the null check, but a null key still ends in a
		// NullPointerException.
		FileRecordEnumeration re = getEmptyEnumeration(key);
		if (key==null) throw new NullPointerException();
		// Only the first two characters pick the file, and both must pass isValidCharacter. For
		// example, " Berlin " becomes "berlin" and opens storeRoot + "b/e/data.bin", so storeRoot
		// has to end with a separator.
		String s = key.toLowerCase().trim();
		if ((s.length() == 0) || (s.length() == 1)) return re;
		char char1 = s.charAt(0);
		char char2 = s.charAt(1);
		if (!isValidCharacter(char1) || !isValidCharacter(char2)) {
			return re;
		}
		FileConnection fc = null;

		try
		{			
			// A missing file, or any failure while opening or scanning, is logged and leaves the
			// empty enumeration as the result.
			fc = (FileConnection) Connector.open(storeRoot+char1+"/"+char2+"/data.bin", Connector.READ);
			if (fc.exists()) 
			{
				din = fc.openDataInputStream();
				re = new FileRecordEnumerationImpl(s, din);
			}

		}
		catch (Throwable e)
		{
			log("getRecords()"+e);
		}	
		finally
		{
			if (fc != null)
			{	
				// Under the Generic Connection Framework, an open stream keeps its connection
				// alive until the stream itself is closed, so din stays readable after this close.
				try	{fc.close();} catch (IOException e) {log("getRecords()"+e);}
			}
			
		}
		
		return re;
	}

	private boolean isValidCharacter(char char1) {
		return (char1 >= 'a' && char1 <= 'z') || (char1 == '\0') || (char1 == '\0') || (char1 == '\0');
	}

	public void storeRecord(String key, byte [] value)
	{
		throw new RuntimeException("Method not implemented yet");
	}
	
	public int getSize()
	{
		return -1;
	}
	
	public void close()
	{

		
	}

	private FileRecordEnumeration getEmptyEnumeration(String key)
	{
		return new FileRecordEnumerationImpl(key, null);
	}
	
	/**
	 * Forward-only reader over one data file. Each record is an int marker, a readUTF key, an int
	 * length and that many payload bytes. A marker of -1 ends the file, and reaching end of stream
	 * without that marker makes the read fail.
	 */
	private class FileRecordEnumerationImpl implements FileRecordEnumeration
	{
		private static final int FILEEND = -1;
		private String key;
		private DataInputStream din;
		private boolean moreElements;
		private FileRecord nextRecord;
		/**
		 * pointer counts records read so far; the d* fields sum the milliseconds spent in each
		 * reading step for the statistics line.
		 */
		private int pointer = 0;
		long dNextRecord = 0;
		long dRegionMatches = 0;
		long dReadUTF = 0;
		long dCreateByteArray = 0;
		long dReadBytes = 0;
		long dCreateRecordObject = 0;

		public FileRecordEnumerationImpl(String key, DataInputStream din)
		{
			this.key = key;
			this.din = din;
			if (din != null)
			{
				// Skips to the first record whose key starts with the search key, ignoring case.
				// For example, key "ber" matches "Berlin" but not "Be", since regionMatches fails
				// when the record key is shorter. Without a match the whole file is consumed and
				// the enumeration is empty.
				while ((nextRecord = nextRecord()) != null)
				{
					long start = System.currentTimeMillis();
					if (nextRecord.getKey().regionMatches(true, 0, key, 0, key.length()))
					{
						moreElements = true;
						break;
					}
					long finish = System.currentTimeMillis();
					dRegionMatches += finish - start;
				}
				log("number of records="+pointer+" dRegionMatches="+dRegionMatches+" dNextRecord="+dNextRecord+" dReadUTF="+dReadUTF+" dCreateByteArray="+dCreateByteArray+" dReadBytes="+dReadBytes+" dCreateRecordObject="+dCreateRecordObject);
				if (nextRecord == null)
				{
					moreElements = false;
				}
			}
			else
			{
				moreElements = false;		
			}
		}


		public FileRecord getNextRecord()
		{
			if (!moreElements)
			{
				throw new NoSuchElementException();
			}
			// Returns the buffered match and reads one record ahead. The first following record
			// that does not match ends the enumeration, so only one contiguous run of matches is
			// ever returned.
			FileRecord r = nextRecord;
			nextRecord = nextRecord();
			if (nextRecord == null || !nextRecord.getKey().regionMatches(true, 0, key, 0, key.length()))
			{
				nextRecord = null;
				moreElements = false;
			}
			return r;
		}

		public FileRecord getPreviousRecord() {
		    return null;
		}


		public boolean hasNextElement() {
			return moreElements;
		}


		public boolean hasPreviousElement() {
			return false;
		}


		private FileRecord nextRecord()
		{
			long start = System.currentTimeMillis();
			FileRecord r = null;
			try
			{
				// The payload is skipped, not read, so each record carries a zero-filled array of
				// the stored length instead of the file's bytes.
				if (din.readInt() != FILEEND)
				{
					long start1 = System.currentTimeMillis();
					String key = din.readUTF();
					dReadUTF += System.currentTimeMillis() - start1; 
					int len = din.readInt();
					start1 = System.currentTimeMillis();
					byte[] bytes = new byte[len];
					dCreateByteArray += System.currentTimeMillis() - start1; 
					start1 = System.currentTimeMillis();
					din.skipBytes(len);
					dReadBytes += System.currentTimeMillis() - start1; 
					start1 = System.currentTimeMillis();
					r = new FileRecordImpl(key, bytes);
					dCreateRecordObject += System.currentTimeMillis() - start1; 
					pointer++;

				}
			}
			catch (Throwable e)
			{
				log("FREI.nextRecord() rec["+pointer+"]"+e);
				// Any read failure, including end of stream before the -1 marker, reaches the
				// caller as an unchecked exception.
				throw new RuntimeException("error during read from din");	
			}
			long finish = System.currentTimeMillis();
			dNextRecord += finish - start;

			return r;
		}
	}

	private void log(Object msg) {
		String s = "FRS: " + msg;
	}	
}
