package fendelor.plugins.FileSync;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import fendelor.io.FileIo;
import fendelor.io.IInputStreamProcessor;
import fendelor.io.InputStreamContainer;
import fendelor.io.InputStreamContainerImpl;

/**
 * This class represents a simple HTTP connection helper used to compose a HTTP
 * connection using the MIDP API (HttpConnection), and then post some data,
 * then get the response and store the content into a string. If such a
 * connection could not be performed some exceptions will be thrown.
 */
public class HttpConnectionHelper {
    // The server URL to be used.
    private String mServerUrl;

    // Some additional properties to be set to the current HTTP connection.
    private Hashtable mAdditionalRequestProperties = new Hashtable();

    // The current connection.
    HttpConnection mCurrentConnection;

    /***************************************************************************
     * Instantiates a new connection helper.
     * 
     * @param serverUrl
     *            the server URL
     * @param props
     *            the additional connection request properties
     **************************************************************************/
    public HttpConnectionHelper(String serverUrl, Hashtable props) {
        // The table is kept by reference, not copied. Later changes by the caller show up in
        // connections made after them.
        mServerUrl = serverUrl;
        mAdditionalRequestProperties = props;
    }

    /***************************************************************************
     * Creates the appropriate connection object.
     * 
     * @param length
     *            is the length of the data to post
     * @return the newly created connection object
     * @throws Exception
     *             the exception
     **************************************************************************/
    private HttpConnection createConnection(int length) throws Exception {
        // The third argument asks for timeout exceptions, so a silent server cannot block forever.
        HttpConnection c = (HttpConnection) Connector.open(mServerUrl,
                Connector.READ_WRITE, true);

        // Every request is a POST, even with an empty body. The method must be set before any
        // stream is opened.
        c.setRequestMethod(HttpConnection.POST);
        if (mAdditionalRequestProperties != null) {
            Enumeration en = mAdditionalRequestProperties.keys();
            while (en.hasMoreElements()) {
                // Keys and values must be Strings, otherwise the cast throws ClassCastException.
                String key = (String) en.nextElement();
                String val = (String) mAdditionalRequestProperties.get(key);
                c.setRequestProperty(key, val);
            }
        }
        // Only a positive length sets Content-Length. Callers pass 0 when the size is unknown.
        if (length > 0) {
            c.setRequestProperty("Content-Length", "" + length);            
        }

        return c;
    }

    /***************************************************************************
     * Posts some data to the web server and call the response data handler, to
     * handle the response data (e.g. to store the output into a file). <br>
     * <br>
     * Remarks: First, the connection is opened and the input data is posted to
     * the web server. Then to a response code test and if all is OK the
     * <code>responseDataHandler</code> is called to handle the respone data
     * (e.g. to pipe the data to a stream). At finally the streams are closed
     * and the connection to the web server is disconnected. The HTTP connection
     * is instantiated with the following access flags: READ_WRITE.
     * 
     * @param istr
     *            is stream with the data to post.
     * @param length
     *            is the length of the data to post in bytes.
     * @param responseDataHandler
     *            is data processor for the data received from the web server.
     * @throws Exception
     *             All kind of exceptions might appear, as some errors during
     *             HTTP posting will always occur on socket level. In particular
     *             I/O errors will cause this function to abort immediatelely
     *             and throw an exception.
     **************************************************************************/
    public void postData(InputStream istr, int length,
            IInputStreamProcessor responseDataHandler) throws Exception {
        HttpConnection c = null;
        OutputStream os = null;
        int flag = 0;
        DataInputStream is = null;

        try {
            c = createConnection(length);
            // Exposed while the post runs, and reset to null in finally.
            mCurrentConnection = c;

            // A null stream posts the request without a body.
            if (istr != null) {
                os = c.openOutputStream();
                FileIo.copyStreamContent(istr, os);
            }

            final int rc = c.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + rc);
            }

            int contentLength = (int) c.getLength();

            is = c.openDataInputStream();
            flag = 1;
            responseDataHandler.process(is);

        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                }
            }

            if (flag != 0) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }

            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }

            mCurrentConnection = null;
        }
    }

    /**
     * The caller owns the returned container and must close it, because it keeps the connection
     * and both streams open. On any failure the container is closed before the exception is
     * rethrown.
     */
    public InputStreamContainer sendDataAndGetInputStreamContainer(String data) throws Exception{
        InputStreamContainerImpl ret = new InputStreamContainerImpl();
        try{
            HttpConnection httpConnection = createConnection(0);
            ret.mConnection = httpConnection;
            ret.mOutputStream = httpConnection.openOutputStream();
            ret.mOutputStream.write(data.getBytes());
        
            // Asking for the response code sends the request, so the body must already be written.
            int rc = httpConnection.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + rc + " Url: " + mServerUrl);
            }
            
            ret.mInputStream = httpConnection.openDataInputStream();
            return ret;
        }catch(Exception ex){
            ret.close();
            throw ex;
        }
    }
    
    /***************************************************************************
     * Stores the response data of an HTTP POST into a given output stream.<br>
     * <br>
     * Remarks: First, the connection is opened and the input data is posted to
     * the web server. Then to a response code test and at least the stream is
     * fed with the received data. At finally the streams are closed and the
     * connection to the web server is disconnected. The HTTP connection is
     * instantiated with the following access flags: READ_WRITE
     * 
     * @param data
     *            is the data as string to post.
     * @param ostr
     *            the destination stream for the data from the server.
     * @throws Exception
     *             the exception
     **************************************************************************/
    public void storeData(String data, OutputStream ostr) throws Exception {
        // Copies the response body into ostr. A positive Content-Length is required even though
        // the copy reads to the end of the stream.
        HttpConnection c = null;
        OutputStream os = null;
        DataInputStream is = null;

        try {
            c = createConnection(0);
            os = c.openOutputStream();
            os.write(data.getBytes());

            int rc = c.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + rc + " Url: " + mServerUrl);
            }

            int len = (int) c.getLength();
            // A response without Content-Length makes getLength return -1, which is rejected here.
            if (len <= 0) {
                throw new IOException("Length not specified! " + len + " Url: " + mServerUrl);
            }
            
            is = c.openDataInputStream();
            FileIo.copyStreamContent(is, ostr);
        } finally {  
            // Each close has its own try, so one failure does not skip the others. Close errors
            // never replace the original exception.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }

            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
    }
    
    /***************************************************************************
     * Posts some data to the web server and returns the response data as a
     * string. <br>
     * <br>
     * Remarks: First, the connection is opened and the input data is posted to
     * the web server. Then to a response code test and the response is read.
     * At finally the streams are closed and the connection to the web server
     * is disconnected. The HTTP connection is instantiated with the following
     * access flags: READ_WRITE
     * 
     * @param data
     *            is the data as string to post.
     * @return the string
     * @throws Exception
     *             the exception
     **************************************************************************/
    public String sendData(String data) throws Exception {
        // Reads exactly Content-Length bytes and decodes them with the platform default encoding.
        // An empty body (length 0) or a missing header throws. readFully throws if the stream ends
        // early.
        HttpConnection c = null;
        OutputStream os = null;
        DataInputStream is = null;

        try {
            c = createConnection(0);
            os = c.openOutputStream();
            os.write(data.getBytes());
            os.flush();
            

            int rc = c.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + rc);
            }

            int len = (int) c.getLength();
            if (len <= 0) {
                throw new IOException("Length not specified! " + len);
            }

            is = c.openDataInputStream();
            byte[] data_bytes = new byte[len];
            is.readFully(data_bytes);

            return new String(data_bytes);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }

            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
    }
    
    
    /***************************************************************************
     * Posts some data to the web server and returns the response data as a
     * string. <br>
     * <br>
     * Remarks: First, the connection is opened and the input data is posted to
     * the web server. Then to a response code test and the response is read.
     * At finally the streams are closed and the connection to the web server
     * is disconnected. The HTTP connection is instantiated with the following
     * access flags: READ_WRITE
     * 
     * @param istr
     *            is the data as stream to post.
     * @param length
     *            is the length of the data to post in bytes.
     * @return the string
     * @throws Exception
     *             the exception
     **************************************************************************/
    public String sendData(InputStream istr, int length) throws Exception {
        // Same as sendData(String), but the body is streamed from istr. length only controls the
        // Content-Length header.
        HttpConnection c = null;
        OutputStream os = null;
        DataInputStream is = null;

        try {
            c = createConnection(length);
            os = c.openOutputStream();
            // The whole stream must be written before getResponseCode, which sends the request.
            FileIo.copyStreamContent(istr, os);

            final int rc = c.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + rc);
            }

            int len = (int) c.getLength();
            if (len <= 0) {
                throw new IOException("Length not specified! " + len);
            }

            is = c.openDataInputStream();
            byte[] data_bytes = new byte[len];
            is.readFully(data_bytes);

            return new String(data_bytes);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }

            if (c != null) {
                try {
                    c.close();
                } catch (Exception ex) {
                }
            }
        }
    }
} // Of class
