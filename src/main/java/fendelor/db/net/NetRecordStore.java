/*
 * Fetches key-matched records from an HTTP service and exposes them as an in-memory record
 * enumeration that can be walked in both directions. getRecords hex-encodes the key's UTF-8 bytes
 * into the query and reads the whole response body. It then checks a status line of OK or ERROR
 * and turns each following ';'-separated line into a FileRecord held in a new NetRecordStore. The
 * returned object is walked forward with hasNextElement/getNextRecord and back with
 * getPreviousRecord, all sharing one cursor, mPos.
 */
package fendelor.db.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import fendelor.db.FileRecord;
import fendelor.db.FileRecordEnumeration;
import fendelor.db.FileRecordImpl;
import fendelor.io.BufferedReader;
import fendelor.io.InputStreamReaderUtf8;
import fendelor.util.Log;
import fendelor.util.StringHelper;

public class NetRecordStore implements FileRecordEnumeration {

    private static final String BaseUrl = "http://lic.mapservice.example/maps/LocationSearch?key=";

	private Vector mValues;
    /**
     * Cursor on the last returned element; -1 means nothing has been returned yet, so the first
     * getNextRecord reads index 0.
     */
    private int mPos = -1;
	/**
	 * Works on a fresh NetRecordStore, not on this instance, so the receiver's own values and
	 * cursor stay untouched. Network and protocol errors surface as exceptions, while a server
	 * ERROR line yields an empty enumeration.
	 */
	public FileRecordEnumeration getRecords(String key) throws Exception {
        // Encode the key to UTF-8 and then to hex.
    	String url = BaseUrl + StringHelper.bytes2hex(InputStreamReaderUtf8.getBytesUtf8(key));
    	byte[] data = null;
        HttpConnection c = null;
        InputStream is = null;
		try {
            c = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);

            // Getting the response code will open the connection,
            // send the request, and read the HTTP response headers.
            // The headers are stored until requested.
            c.setRequestMethod(HttpConnection.GET);
            int rc = c.getResponseCode();
            
            is = c.openDataInputStream();
            // Get the length and process the data
            int len = (int)c.getLength();
            // A body announced as longer than 2,000,000 bytes is refused with the same exception
            // as a non-200 status.
            if (rc != HttpConnection.HTTP_OK || len > 2000000) {
                throw new IOException("HTTP response code: " + rc);
            }
            // With a known length the body is read in one readFully. Otherwise it is drained in
            // 2048-byte chunks until end of stream, so a zero-length announcement also lands here
            // and yields an empty array.
            if (len > 0) {
                data = new byte[len];
                ((java.io.DataInputStream)is).readFully(data);
            } else {  // Length not available...
                byte[] buf = new byte[2048];
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int chunk = 0;
                while ((chunk = is.read(buf)) != -1) {
                	if (chunk > 0) {
                		os.write(buf, 0, chunk);
                	}
                }
                data = os.toByteArray();
            }
        } catch (IOException ex) {
        	throw ex;
        } finally {
            // Clean up
            if (is != null)
                try {
                    // Close errors are ignored so they cannot replace the response already read or
                    // the exception already in flight.
                    is.close();
                } catch (IOException e) {
                }
            if (c != null)
                try {
                    c.close();
                } catch (IOException e) {
                }
        }
        if (data == null) throw new Exception("Fehler beim Herstellen der Netzwerk-Verbindung!");
        BufferedReader reader = new BufferedReader(new InputStreamReaderUtf8(new ByteArrayInputStream(data)));
        String line;
        NetRecordStore enumeration = new NetRecordStore();
        enumeration.mValues = new Vector<FileRecord>();
        // The first line is a status line: exactly OK continues, anything beginning with ERROR is
        // logged and gives an empty result, and any other text is an error.
        String header_line = reader.readLine();
        if (header_line == null) throw new Exception("NetRecordStore Header missing!");
        if (header_line.startsWith("ERROR")) {
        	// Skips one separator character between "ERROR" and the message, if present.
        	Log.logErrorNoUi("Fehler von Server: \"" + header_line.substring(Math.min("ERROR".length() + 1, header_line.length())) + "\"!");
        	return enumeration;
        }
        if (!header_line.equals("OK")) {
        	throw new Exception("NetRecordStore unexpected header \"" + header_line + "\"");
        }
        while((line = reader.readLine()) != null) {
        	// Each record line is key;data[;value...] with hex fields, split with a limit of 5, of
        	// which only the first three are used. Fewer than two fields is an error. For example,
        	// "4142;00ff" gives key "AB", data {0x00, 0xFF} and a null value.
        	String [] la = StringHelper.split(line, ';', 5);
        	if (la.length < 2) throw new Exception("NetFileRecord: Invalid Entry \"" + line + "\"");
        	String value = null;
        	if (la.length >= 3) {
        		// Unlike the key, the value bytes are turned into a String with the platform
        		// default charset rather than UTF-8.
        		value = new String(StringHelper.hex2bytes(la[2]));
        	}
        	enumeration.mValues.addElement(new FileRecordImpl(
        			InputStreamReaderUtf8.getStringUtf8(StringHelper.hex2bytes(la[0])),
       				StringHelper.hex2bytes(la[1]),
       				value));		
        }
		return enumeration;
	}

	public boolean hasNextElement() {
		// True while an element lies beyond the cursor; with three values, mPos moves -1, 0, 1, 2
		// and then this turns false.
		return mValues != null && mValues.size() != 0 && mPos < mValues.size() - 1;
	}

	/**
	 * No bounds check: calling this when hasNextElement is false makes elementAt throw.
	 */
	public FileRecord getNextRecord() {
	    mPos++;
		return (FileRecord) mValues.elementAt(mPos);
	}

    public static final int AUTO_CONST_8 = -272369732;

    /**
     * Moves the cursor back one and returns that element, so after getting elements 0 and 1 it
     * returns element 0 again.
     */
    public FileRecord getPreviousRecord() {
        mPos--;
        return (FileRecord) mValues.elementAt(mPos);
    }

    public boolean hasPreviousElement() {
        // mPos must be above 0 because stepping back from index 0 would leave the list.
        return mValues != null && mValues.size() != 0 && mPos > 0;
    }

}
