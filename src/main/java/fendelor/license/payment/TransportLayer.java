/*
 * Sends a string by HTTP POST to a fixed license server and returns the response body as a string.
 * Any failure is raised as an exception.
 */
package fendelor.license.payment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class TransportLayer  {

    private static String mServerUrl = "https://license-server.example/service/GetLicense";
    public TransportLayer() {
    }
    public String sendData (String data) throws Exception {
        HttpConnection c = null;
        OutputStream os = null;
        DataInputStream is = null;
        String mServerUrl = TransportLayer.mServerUrl;
        try {
            c = (HttpConnection) Connector.open(mServerUrl, Connector.READ_WRITE, true);
            c.setRequestMethod (HttpConnection.POST);
            os = c.openOutputStream();
            os.write(data.getBytes());
            // Any status other than 200 ends with an IOException.
            int rc = c.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + rc);
            }
            // The body is read only when the server reports a positive length; an unknown length,
            // reported as -1, or an empty body raises an IOException.
            int len = (int)c.getLength();
            if (len > 0) {
                is = c.openDataInputStream();
                byte data_bytes[] = new byte[len];
                is.readFully(data_bytes);
                // Both the request bytes and this string use the platform default encoding.
                return new String(data_bytes);
            } else {
                throw new IOException("Length not specified! " + len);
            }
        } finally {
            // Closes the streams and the connection on success and on failure, ignoring errors
            // from close.
            if (null != os) try {os.close();} catch (Exception e){}
            if (null != is) try {is.close();} catch (Exception e){}
            if (null != c) try {c.close();} catch (Exception e){}
        }
    }
}
