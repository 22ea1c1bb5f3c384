package onyx.ftp.server;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.SocketConnection;

import fendelor.io.BufferedReader;

/**
 *
 * A thread is dedicated to service a single connection.
 *
 */
public abstract class BaseFtpConnection implements Runnable,
                                                   StreamConnectorObserver  {



    /**
     * server context
     */
    protected FtpConfig mConfig = null;

    /**
     * reference to the FtpStatus
     */
    protected FtpStatus mFtpStatus = null;

    /**
     * the data connection used in this thread.
     */
    protected FtpDataConnection mDataConnection = null;

    /**
     * Socket created to handle a new connection.
     */
    protected SocketConnection mControlSocket = null;

    /**
     * the writer.
     */
    protected FtpWriter mWriter = null;

    /**
     * Used to control the stopping of the thread.
     */
    protected boolean mbStopRequest = false;


    private VirtualDirectory mVirtualDirectory;


    /**
     * Constructor.
     *
     * @param cfg    the config object of this BaseFtpConnection
     * @param soc    the control socket of this connection
     * @throws Exception if an i/o exception encountered
     */
    public BaseFtpConnection(FtpConfig cfg, SocketConnection soc) throws Exception {
        mConfig = cfg;
        mFtpStatus = mConfig.getStatus();
        mControlSocket = soc;
        mVirtualDirectory = mConfig.createVirtualDirectory();
    }

    /**
     * Main method of the thread.
     */
    public void run()  {
        BufferedReader in = null;
        try {
            mConfig.getLogger().info("Handling new request from " + mControlSocket.getAddress());
            mDataConnection = new FtpDataConnection(mConfig);


            // initialize the in/out streams
            InputStream istr = mControlSocket.openInputStream();
            in = new BufferedReader(new InputStreamReaderAscii(istr));
            mWriter = new FtpWriter(mControlSocket, mConfig);
            mWriter.write(mFtpStatus.getResponse(220, null, null));

            String commandLine = null;
            // handle an ftp session.
            while (true) {
                // read command, and create a request
                commandLine = in.readLine();
                if (commandLine == null)
                    break;

                // empty lines are skipped
                if (!commandLine.equals("")) {
                    FtpRequest request = new FtpRequest(commandLine);

                    // execute request
                    this.service(request, mWriter);
                }

                // if quit is requested close the connection
                if (mbStopRequest == true) {
                    break;
                }
            }
        }
        catch (Exception ex) {
            mConfig.getLogger().warn(ex);
        } finally {
            // quit handling - data and control socket servers
            IoUtils.close(in);
            IoUtils.close(mWriter);
            closeCurrentConnection();
        }
    }

    protected void closeCurrentConnection() {

        if (mDataConnection != null) {
            mDataConnection.dispose();
        }

    }

    protected VirtualDirectory getVirtualDirectory() {
        return mVirtualDirectory;
    }

    /**
     * Service a ftp request.
     *
     * @param request     the ftpRequest object
     * @param writer      the ftpWriter object
     */
    public void service(FtpRequest request, FtpWriter writer) throws IOException {
        try {
            String cmd = request.getCommand();

            mConfig.getLogger().debug("FTP-Command received: " + request.getCommand());

            executeCommandByName(cmd, request, writer);
        } catch (Exception ex) {
            writer.write(mFtpStatus.getResponse(500, request, null));
            if (ex instanceof IOException) {
                throw (IOException)ex;
            }

            // log exceptions caused by client - useful for debugging
            mConfig.getLogger().warn(ex);
        }
    }


    /**
     * Checks if the user has the permissions to execute the given ftp command.
     *
     * @param request    the ftp request object
     * @return      true if the user has sufficient permission,
     *              false otherwise.
     */
    protected boolean hasPermission(final FtpRequest request) {
        return true;
    }

    /**
     * Call this method to make the thread exit at the end
     * of the current command.
     */
    public void stop() {
        mbStopRequest = true;
        if (mDataConnection != null) {
            mDataConnection.dispose();
            mDataConnection = null;
        }

        //  close sockets and abort method gracefully
        if (mControlSocket != null) {
            try {
                mControlSocket.close();
            }
            catch (Exception ex) {
                mConfig.getLogger().warn(ex);
            }
            mControlSocket = null;
        }
    }


    public boolean isClosed() {
        return mbStopRequest;
    }

    // for StreamConnectorObserver
    public void dataTransferred(int sz) {
        // dummy
    }


    /**
     * Get the FtpConfig object
     */
    public FtpConfig getConfig() {
        return mConfig;
    }

    /**
     * Get the FtpStatus object
     */
    public FtpStatus getStatus() {
        return mFtpStatus;
    }

    /**
     * execute a command by name, and write the ftp reply
     * to the writer.
     */
    abstract protected void executeCommandByName(String commandName,
            FtpRequest request,
            FtpWriter writer)
            throws Exception;


}
