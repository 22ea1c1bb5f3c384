package fendelor.io;

import android.os.StatFs;

public class MemoryStatus
{
	/**
	 * @param dirUrl file URL of a directory
	 * @return bytes available to the app on the file system of that directory
	 */
	public static long getAvailableMemorySize(String dirUrl)
	{
		StatFs stat = new StatFs(dirUrl.startsWith("file://") ? dirUrl.substring(7) : dirUrl);
		return stat.getAvailableBytes();
	}
}
