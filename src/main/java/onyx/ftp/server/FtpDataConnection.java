package onyx.ftp.server;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

/**
 * Represent a Ftp Data Connection
 *
 */
class FtpDataConnection {

	/**
	 * Configuration data
	 */
	private FtpConfig mConfig = null;

	/**
	 * Data socket used to send and receive data.
	 */
	private SocketConnection mDataSoc = null;

	// PASV
    private ServerSocketConnection mServSoc = null;

    private static int nextPassivePort = 60000;
    private int mServSocPort = 0;

	// PORT
	private String mAddress = null;

	private int miPort = 0;

	/**
	 * The data connection type
	 */
	private boolean mbPort = false;
	private boolean mbPasv = false;

	/**
	 * Constructor
	 *
	 * @param cfg
	 */
	public FtpDataConnection(FtpConfig cfg) {
		mConfig = cfg;
	}

	/**
	 * close data socket
	 */
	public void closeDataSocket() {

		if (mDataSoc != null) {
			try {
				mDataSoc.close();
			} catch (Exception ex) {
				mConfig.getLogger().warn(ex);
			}
			mDataSoc = null;
		}
		if (mServSoc != null) {
			try {
				mServSoc.close();
			} catch (Exception ex) {
				mConfig.getLogger().warn(ex);
			}
			mServSoc = null;
		}
	}

	/**
	 * Set the server in active mode, and set the ip and port to
	 * connect to the client.
	 */
	public void setPortCommand(String addr, int port) {
		// close data socket if any opened
		closeDataSocket();

		// set data connection mode
		mbPort = true;
		mbPasv = false;
		mAddress = addr;
		miPort = port;
	}

	/**
	 * Set the data transfer in passive mode and open the server socket;
	 * returns whether this succeeded.
	 */
	public boolean setPasvCommand() {
		boolean bRet = false;

		// close data socket if any opened
		closeDataSocket();

		// set the data connection mode and get the address
		// and port
		try {

			// find an available port
			int maxRetries = 20;

			// open the server socket
			for (int i = 0; i < maxRetries; i++) {
				try {
					if (mServSocPort == 0) {
						// get new port
						mServSocPort = getPassivePort();
						mConfig.getLogger().debug("SocketPort: " + mServSocPort);
					}

					// create server socket
					int passivePort = mServSocPort;

                    mConfig.getLogger().debug("Before-CreatePassive Socket:" + passivePort);

					mServSoc = FtpServer.createServerSocket(passivePort);

					break;
				} catch (Exception ex) {
					if (i > 18)
						throw ex;

					// retry with different port
					mServSocPort = 0;
				}
			}

			// get the ip and port and send to the client
			miPort = mServSoc.getLocalPort();
			mConfig.getLogger().info("After-CreatePassive Socket:" + miPort);

			// set data connection mode
			mbPort = false;
			mbPasv = true;

			bRet = true;
		} catch (Exception ex) {
			mServSoc = null;
			mConfig.getLogger().warn(ex);
		}

		return bRet;
	}

	public int getPort() {
		return miPort;
	}

	/**
	 * get a socket connection object based on the current data connection set
	 * through PORT or PASV
	 */
	public SocketConnection getDataSocket() {

		try {
			if (mbPort) {
				mDataSoc = FtpServer.createClientSocket(mAddress, miPort);
			} else if (mbPasv) {
				mConfig.getLogger().debug("Before Accept");
				mDataSoc = (SocketConnection)mServSoc.acceptAndOpen();
                mConfig.getLogger().debug("After Accept");
			}
		} catch (Exception ex) {
			mConfig.getLogger().warn(ex);
			mDataSoc = null;
		}
		return mDataSoc;
	}

	/**
	 * Generates next passive port
	 */
	private int getPassivePort() {
		synchronized (FtpDataConnection.class) {
			int ret = nextPassivePort;
			nextPassivePort--;
			
			return ret;
		}
	}

	/**
	 * Dispose any safed resources
	 */
	public void dispose() {
		closeDataSocket();
	}
}
