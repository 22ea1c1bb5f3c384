package fendelor.io;

/**
 * A local file path together with the remote URL it is fetched from.
 */
public class DualUrl
{
	private String mLocalPath;

	private String mRemotePath;

	public DualUrl(String localPath, String remotePath)
	{
		mLocalPath = localPath;
		mRemotePath = remotePath;
	}

	public String getLocalPath()
	{
		return mLocalPath;
	}

	public String getRemotePath()
	{
		return mRemotePath;
	}
}
