package fendelor.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Opens the content files: plain files, entries inside ".pk" packages (zip files, path
 * "a.pk/inner/path") and files fetched through NetContentLoader.
 * <p>
 * Mode bits: 1 = the store keeps ".bk" files in place of ".bin"; 2 = the path may name an entry of
 * a package; 8 = a missing file gives an empty stream (isEmpty()) instead of null; 16 = a missing
 * file may be fetched from remoteUrl, or from the content server for a path in the net folder.
 */
public class FileDB
{
	/**
	 * Opened packages by their URL, kept until clear().
	 */
	private static Hashtable mPackages = new Hashtable();

	public static FileInputStream getFile(String path, String remoteUrl, int mode) throws Exception
	{
		return getFile(path, remoteUrl, null, mode, NetContentLoader.FILE_VERSION_NOT_SET, null);
	}

	/**
	 * @param decryptStream filled with the data source and returned when given, else a new stream
	 * @param mapVersion file version the download must not exceed (InvalidFileVersionException),
	 *            or NetContentLoader.FILE_VERSION_NOT_SET
	 * @return the stream, or null when the file is missing and mode has no bit 8
	 */
	public static FileInputStream getFile(String path, String remoteUrl, FileInputStream decryptStream, int mode,
			int mapVersion, IoErrorInfo errorInfo) throws Exception
	{
		FileInputStream ret = decryptStream != null ? decryptStream : new FileInputStream();

		if ((mode & 1) != 0 && path.endsWith(".bin"))
			path = path.substring(0, path.length() - 4) + ".bk";

		int p = path.toLowerCase().indexOf(".pk/");
		if ((mode & 2) != 0 && p != -1)
		{
			byte[] data = readPackageEntry(path.substring(0, p + 3), path.substring(p + 4));
			if (data != null)
				setData(ret, data);
		}
		else if (!openFile(ret, path) && (mode & 16) != 0
				&& (remoteUrl != null || path.indexOf("/net/") != -1))
		{
			byte[] data = NetContentLoader.getInstance().downloadFileMarker(path, remoteUrl, mapVersion, errorInfo);
			if (data != null)
				setData(ret, data);
		}

		if (ret.isEmpty() && (mode & 8) == 0)
			return null;
		return ret;
	}

	/**
	 * Closes the opened packages.
	 */
	public static synchronized void clear()
	{
		for (Enumeration e = mPackages.elements(); e.hasMoreElements();)
		{
			try
			{
				((ZipFile) e.nextElement()).close();
			}
			catch (IOException ex)
			{
				// ignore while disposing
			}
		}
		mPackages.clear();
	}

	private static void setData(FileInputStream stream, byte[] data)
	{
		stream.mByteArray = data;
		stream.mIs = new DataInputStream(new ByteArrayInputStream(data));
		stream.mLimit = data.length;
		stream.mByteCount = 0;
	}

	private static boolean openFile(FileInputStream stream, String url) throws IOException
	{
		FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
		if (!fc.exists() || fc.isDirectory())
		{
			fc.close();
			return false;
		}
		stream.mLimit = (int) fc.fileSize();
		stream.mIs = fc.openDataInputStream();
		stream.mByteCount = 0;
		stream.mConnection = fc;
		return true;
	}

	/**
	 * @return the entry's data, or null when the package or the entry does not exist
	 */
	private static byte[] readPackageEntry(String packageUrl, String entryName) throws IOException
	{
		ZipFile zip;
		synchronized (FileDB.class)
		{
			zip = (ZipFile) mPackages.get(packageUrl);
			if (zip == null)
			{
				File file = new File(packageUrl.startsWith("file://") ? packageUrl.substring(7) : packageUrl);
				if (!file.isFile())
					return null;
				zip = new ZipFile(file);
				mPackages.put(packageUrl, zip);
			}
		}

		ZipEntry entry = zip.getEntry(entryName);
		if (entry == null)
			return null;

		byte[] data = new byte[(int) entry.getSize()];
		DataInputStream is = new DataInputStream(zip.getInputStream(entry));
		try
		{
			is.readFully(data);
		}
		finally
		{
			is.close();
		}
		return data;
	}
}
