package onyx.ftp.server;

/**
 * This class is used to store the entire environment required by the FTP server.
 */
public class FtpConfig{
	public static final int AUTO_CONST_0 = 597136012;
	public boolean mLogWarn = true;
	public boolean mLogInfo = false;
	public boolean mLogDebug = false;

	/** The port which server would listen */
	private int miServerPort;

	/** root directory for the file system */
	private String mRootDirectory;

	/** Device's self address */
	private String mSelfAddress;


	/** ftp server status */
	private FtpStatus mStatus;


	/**
	 * Constructor - initialize configuration.
	 */
	public FtpConfig(int port, String rootDirectory, String selfIp) throws Exception{
		miServerPort = port;
		mRootDirectory = rootDirectory;
		mSelfAddress = selfIp;

		// create the ftp status object
		mStatus = new FtpStatus();

	}

	/**
	 * get ftp status
	 */
	public FtpStatus getStatus() {
		return mStatus;
	}

	/**
	 * create a virtual directory class
	 */
	public VirtualDirectory createVirtualDirectory() throws Exception {
		return new VirtualDirectory(mRootDirectory);
	}

	public String getSelfAddress()
	{
		return mSelfAddress;
	}

	public void setSelfAddress(String addr)
	{
		mSelfAddress = addr;
	}

	/**
	 * get config serverport
	 */
	public int getServerPort() {
		return miServerPort;
	}

	public FtpConfig getLogger() {
		return this;
	}

	public void info(String str)
	{
		if (mLogInfo)
			System.out.println("info:" + str);
	}

	public void warn(String str)
	{
		if (mLogWarn)
			System.out.println("warning:" + str);
	}

	public void debug(String str)
	{
		if (mLogDebug)
			System.out.println("debug:" + str);
	}

	public void warn(Object e)
	{
		if (mLogWarn )
			System.out.println("warning:" + e.toString());
	}

}
