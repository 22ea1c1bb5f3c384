package fendelor.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;

/**
 * Stream handed out by FileDB: reads at most mLimit bytes from mIs; mByteArray holds the whole
 * data when it was loaded into memory (package entry, download). Without a source (mIs null) the
 * stream is empty, which callers take as "file not found".
 */
public class FileInputStream extends InputStream
{
	protected DataInputStream mIs;

	protected int mByteCount;

	protected int mLimit;

	protected byte[] mByteArray;

	/**
	 * Connection the stream was opened from, closed with the stream.
	 */
	Connection mConnection;

	public FileInputStream()
	{
	}

	public boolean isEmpty()
	{
		return mIs == null;
	}

	public boolean hasByteArray()
	{
		return mByteArray != null;
	}

	public int read() throws IOException
	{
		if (mByteCount >= mLimit)
			return -1;
		int i = mIs.read();
		if (i != -1)
			mByteCount++;
		return i;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		if (mByteCount >= mLimit)
			return -1;
		if (len > mLimit - mByteCount)
			len = mLimit - mByteCount;
		int n = mIs.read(b, off, len);
		if (n > 0)
			mByteCount += n;
		return n;
	}

	public int available() throws IOException
	{
		return mLimit - mByteCount;
	}

	/**
	 * @return the in-memory data itself, else the rest of the stream read through this.read
	 */
	public byte[] readFully() throws IOException
	{
		if (mByteArray != null)
		{
			mByteCount = mLimit;
			return mByteArray;
		}
		byte[] b = new byte[mLimit - mByteCount];
		int off = 0;
		while (off < b.length)
		{
			int n = read(b, off, b.length - off);
			if (n < 0)
				throw new java.io.EOFException();
			off += n;
		}
		return b;
	}

	public int readInt() throws IOException
	{
		return new DataInputStream(this).readInt();
	}

	public String readUTF() throws IOException
	{
		return new DataInputStream(this).readUTF();
	}

	public void close() throws IOException
	{
		try
		{
			if (mIs != null)
				mIs.close();
		}
		finally
		{
			if (mConnection != null)
				mConnection.close();
		}
	}
}
