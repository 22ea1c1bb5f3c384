package onyx.ftp.server;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

/**
 * FTP Server main class
 * 
 */
public class FtpServer implements Runnable, FtpConnection.IListener {
	/**
	 * The value has no meaning that this class relies on; nothing in this class reads it.
	 */
	public static final int MAGIC=-1598396234;
	
	/**
	 * Determines if the Server is Running
	 */
	private boolean		 		mRunning=false;
	
	
	/**
	 * The configuration of the Ftp server
	 */
	private FtpConfig			mConfig=null;
	
	/**
	 * The server socket listener
	 */
	private ServerSocketConnection 		mServerSocket=null;
	
	/**
	 * The server thread
	 */
	private Thread				mThread=null;
	
	
	/**
	 * Constructs an Ftp Server
	 */
	public FtpServer() {
		
	}
	
	/**
	 * Ftp server main Method
	 * 
	 * @param ftpconfig		Server Configuration!
	 */
	public void start(FtpConfig ftpconfig) throws Exception {
		
		//set the configuration
		mConfig=ftpconfig;
		//create the server socket
		mServerSocket=createServerSocket(ftpconfig.getServerPort());
		/*
		 * Notify the server's Creation
		 */
		onServerSocketCreated();
		/*
		 * Set our server address if not already set!
		 */
		if(ftpconfig.getSelfAddress()==null || ftpconfig.getSelfAddress().length()==0) {
			// The server socket must already be bound, because the address is taken from it. That
			// is why this block runs after createServerSocket.
			mConfig.getLogger().info("SetSelfAddress: " + getLocalAddress());
			ftpconfig.setSelfAddress(getLocalAddress());
		}
		
		//Listening for connection
        mRunning=true;
		// This blocks the caller until stop() clears mRunning, or until acceptAndOpen fails. Use
		// startAsync to keep the caller's thread free.
		while(mRunning) {
			ftpconfig.getLogger().info("Waiting on port "  + ftpconfig.getServerPort() + "...");
			//wait for an incoming connection
			SocketConnection sock=null;
			try {
				// stop() closes this socket from another thread, and that makes this call throw,
				// which ends the loop.
				sock=(SocketConnection)mServerSocket.acceptAndOpen();
			}catch(Exception exc) {
				mConfig.getLogger().warn("acceptAndOpen() - " + exc.getMessage());
				// When stop() causes the exception, mRunning is already false. So only an
				// unexpected failure reaches onListenerError.
				if(mRunning) {
					onListenerError(exc);
				}
				break;
			}
			// This catches a stop() that lands after a connection was accepted, so no new session
			// starts.
			if(!mRunning) {
				try {
					sock.close();
				}catch(IOException e) {
					mConfig.getLogger().warn("close() - " + e.getMessage());
				}
				break;
			}
			//incoming connection
			ftpconfig.getLogger().info("Incoming Connection");
			//create the FTP connection
			FtpConnection conn=new FtpConnection(ftpconfig,sock);
			//set the connection listener
			conn.setConnectionListener(this);
			//new thread
			Thread th=new Thread(conn);
			//start the connection
			th.start();
		}
		// Sessions already started keep running on their own threads. Only the listening socket is
		// closed.
		try {
			mServerSocket.close();
		}catch(IOException e) {
			mConfig.getLogger().warn("close() - " + e.getMessage());
		}
		ftpconfig.getLogger().info("Server exited.");
	}
	
	/**
	 * Ftp server Asynchronous Method
	 * 
	 */
	public void startAsync(FtpConfig ftpconfig) {
		//set the configuration
		mConfig=ftpconfig;
		//new thread
		mThread=new Thread(this);
		//start
		mThread.start();
	}
	
	/**
	 * Stop the Ftp Server
	 */
	public void stop() {
		try {
			// The flag is cleared before closing the socket, so the loop treats the resulting
			// accept exception as a stop, not an error.
			mRunning=false;
			if(mServerSocket!=null) {
				mServerSocket.close();
			}
		}catch(Exception e) {
			mConfig.getLogger().warn("stop() " + e.getMessage());
		}
	}
	
	
	/**
	 * Called when the server socket is created
	 */
	public void onServerSocketCreated(){
		
	}
	
	/**
	 * This is an empty hook that subclasses may override.
	 */
	public void onBeforeRetr(String absoluteFileName) {
		
	}

	
	/**
	 * Gets the local address to which this server is bound to
	 */
	public String getLocalAddress() throws Exception {
		// Before start() creates the socket, this returns null. start() then leaves the self
		// address empty.
		if(mServerSocket!=null) {
			return mServerSocket.getLocalAddress();
		}
		else {
			return null;
		}		
	}
	
	/**
	 * Gets the Local Port to which this server is 
	 * bound to
	 * @return TCP local port on which this server is bound to
	 * @throws Exception
	 */
	public int getLocalPort() throws Exception {
		// Before start() creates the socket, this returns 0.
		if(mServerSocket!=null) {
			return mServerSocket.getLocalPort();
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Called when an error occurs on the listener
	 * @param exc
	 */
	public void onListenerError(Exception exc) {
		
	}
	
	
	/**
	 * If started using startAsync, the thread runs from here
	 */
	public void run() {
		//asynchronous start of the Server
		//launch the execute method with the appropriate configuration
		try {
			// start() blocks on this thread until the server stops. Its exceptions are only
			// logged, so an asynchronous caller learns of a failed start only through the log.
			start(mConfig);
		}catch(Exception e) {
			mConfig.getLogger().warn("run() - " + e.getMessage());
		}
	}
	

	/**
	 * returns a Server Socket Connection
	 * @param port
	 * @throws IOException
	 */
	public static ServerSocketConnection createServerSocket(int port) throws IOException {
		//open
		return (ServerSocketConnection) Connector.open("socket://:" + port);
	}
	
	
	/**
	 * 
	 * @param adresse
	 * @param port
	 * @return a Client Socket Connection
	 * @throws IOException
	 */
	public static SocketConnection createClientSocket(String adresse,int port) throws IOException {
		//open
		return (SocketConnection) Connector.open("socket://" + adresse + ":" + port);
	}

	
}
