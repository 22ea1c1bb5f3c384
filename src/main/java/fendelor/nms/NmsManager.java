package fendelor.nms;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.PushRegistry;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import fendelor.apps.common.IApplication;
import fendelor.apps.common.INms;
import fendelor.util.Log;
import fendelor.util.TypeUtil;

public abstract class NmsManager implements MessageListener, INmsReceiver, INms {
    /**
     * Single shared instance, set by the most recent constructor call; the static close and
     * getInstance read it, and initStatic clears it.
     */
    private static NmsManager This = null;

    /**
     * Opened by listen and used for every SMS send; close sets it back to null so a later listen
     * opens a fresh connection.
     */
    private MessageConnection mCon;
    public String DEFAULT_PORT = "7500";
    /**
     * Created lazily by the first registerNmsReceiver call, so it stays null until then.
     */
    Vector mNmsReceiver = null;
    IApplication mApp;

    private String mNmsServerPort;
    public NmsManager(String NmsServerPort, IApplication app) throws Exception {
        mApp = app;
        // A null port falls back to DEFAULT_PORT, which instance field initialization has already
        // set by the time this line runs.
        mNmsServerPort = NmsServerPort == null ? DEFAULT_PORT : NmsServerPort;
        This = this;
    }


    public void start() throws Exception {
        // Registration runs before listen so the push connection exists when listen searches the
        // push registry.
        register(mNmsServerPort, mApp);
        listen();
    }

    public static void close() {
        try {
            if (This!=null) {
                if (This.mCon!=null) {
                    // The listener is removed before closing so no further incoming-message
                    // callbacks reach this instance.
                    This.mCon.setMessageListener(null);
                    This.mCon.close();
                    This.mCon = null;
                }
            }
        } catch (Exception e) {Log.println("nms " + e);}
    }

    public static void unregister() {
        // Passing false lists every registered connection, not only those with pending input, and
        // each one is unregistered.
        String cons[] = PushRegistry.listConnections(false);

        if (cons!=null) {
            for (int i=0; i<cons.length; i++) PushRegistry.unregisterConnection(cons[i]);
        }
    }

    public static void register(String NmsServerPort, IApplication app) throws Exception {
        // Push registration applies only to MIDlets; any other application returns without
        // registering.
        if (app instanceof MIDlet==false) return;
        //read all registered connetions
        String cons[] = PushRegistry.listConnections(false);
        String con;

        // Any existing registration, whatever its port, means nothing new is added.
        if (cons != null && cons.length != 0) {//do not add
            return;
        }

        con = "sms://:" + NmsServerPort;
        try {
            // The filter "*" accepts senders from any address; any Throwable, errors included, is
            // rethrown as an Exception whose text is prefixed with NMS.
            PushRegistry.registerConnection(con, app.getClass().getName(),"*");
        } catch (Throwable e) {
            throw new Exception("NMS"+e.toString());
        }
    }

    public static void initStatic() {
        This = null;
    }

    public static NmsManager getInstance() {
        return This;
    }

    public void registerNmsReceiver(INmsReceiver nms_receiver) {
        if (mNmsReceiver == null)
            mNmsReceiver = new Vector();
        mNmsReceiver.addElement(nms_receiver);
    }

    public void unregisterNmsReceiver(INmsReceiver nms_receiver) {
        if (mNmsReceiver != null)
            mNmsReceiver.removeElement(nms_receiver);
    }

    /**
     * Receivers are called in registration order and the count of those returning true is
     * returned, so three receivers of which two accept give 2; a null list gives 0.
     */
    protected int processNmsReceivers(NMS nms) {
        int cnt = 0;
        Vector nms_receiver = mNmsReceiver;
        if (nms_receiver != null)
            for (int i = 0; i < nms_receiver.size(); i++)
                if (((INmsReceiver) nms_receiver.elementAt(i)).notifyMessage(nms))
                    cnt++;
        return cnt;
    }

    /**
     * Returns true only when a connection with pending input for the port is found, which is how a
     * launch by an incoming message is detected; every other path returns false. If a connection
     * is already open it does nothing and returns false.
     */
    public boolean listen() throws Exception {
        try {
            if (mCon == null) {
                String cons[] = PushRegistry.listConnections(true);
                int i;

                //try to connect to active midlet
                if (cons != null) {
                    for (i = 0; i < cons.length; i++) {
                        if (cons[i] == null) continue;
                        if (cons[i].indexOf(mNmsServerPort) != -1) {
                            mCon = (MessageConnection) Connector.open(cons[i]);
                            mCon.setMessageListener(this);
                            return true;
                        }
                    }
                }

                //try to connect to inactive app (still registered)
                cons = PushRegistry.listConnections(false);
                if (cons != null) {
                    for (i = 0; i < cons.length; i++) {
                        if (cons[i] == null) continue;
                        if (cons[i].indexOf(mNmsServerPort) != -1) {
                            try {
                                mCon = (MessageConnection) Connector.open(cons[i]);
                            } catch (IOException io) {
                                // If opening fails, the registration is replaced with an identical
                                // one for the same MIDlet and the open is retried once; a second
                                // failure propagates out of listen.
                                String midletName = PushRegistry.getMIDlet(cons[i]);
                                PushRegistry.unregisterConnection(cons[i]);
                                PushRegistry.registerConnection(cons[i], midletName, "*");
                                mCon = (MessageConnection) Connector.open(cons[i]);
                            }
                            mCon.setMessageListener(this);
                            return false;
                        }
                    }
                }

                //last failover try - register
                mCon = (MessageConnection) Connector.open("sms://:" + mNmsServerPort);
                if (mCon != null) {
                    mCon.setMessageListener(this);
                }
            }
        } catch (Exception ex) {
            Log.logErrorNoUi("Listen error! " + ex);
            // The error is logged without UI and rethrown, so start fails as well.
            throw ex;
        }
        return false;
    }

    public void notifyIncomingMessage(MessageConnection mscon) {
        try {
            // Errors are logged instead of thrown because this runs as a listener callback.
            Message receivedMessage = mscon.receive();
            if (receivedMessage instanceof TextMessage)
                messageReceivedHandler((TextMessage) receivedMessage);
            if (receivedMessage instanceof BinaryMessage)
                messageReceivedHandler((BinaryMessage) receivedMessage);

        } catch (Exception e) {
            Log.logError("notifyIncomingMessage: ", e);
        }
    }

    /**
     * Method for binary message sending
     *
     * @param data Byte[] data to send
     * @param conStr Phone address
     * @return int Number of bytes left to fill message
     * @throws Exception
     */
    public int sendMessage(byte[] data, String conStr) throws Exception {
        //check for correct prefix
        String s = conStr;
        if (conStr.startsWith("sms") == false) {//it is raw phone no
            s = "sms://" + conStr + ":" + mNmsServerPort;
        }

        BinaryMessage bmsg = (BinaryMessage) mCon.newMessage(MessageConnection.BINARY_MESSAGE, s);
        // A payload of 160 bytes or more is not sent, but 160 minus the length is still returned,
        // so 170 bytes gives -10 with nothing sent.
        if (160 > data.length) {
            bmsg.setPayloadData(data);
            mCon.send(bmsg);
        }
        return 160 - data.length;
    }

    /**
     * Method for text message sending
     *
     * @param msg String message to send
     * @param conStr Phone address
     * @return int Number of bytes left to fill message
     * @throws Exception
     */
    public int sendMessage(String msg, String conStr) throws Exception {
        // Delegates with usePort true, so a bare number gets this manager's port appended.
        return sendMessage(msg, conStr, true);
    }

    /**
     * Method for text message sending
     *
     * @param msg String message to send
     * @param conStr Phone address
     * @return int Number of bytes left to fill message
     * @throws Exception
     */
    public int sendMessage(String msg, String conStr, boolean usePort) throws Exception {
        //check for correct prefix
        if (!conStr.startsWith("sms")) {//raw phone no
            if (usePort) { //apend port
                conStr = "sms://" + conStr + ":" + mNmsServerPort;
            } else conStr = "sms://" + conStr;
        }

        // The same 160 limit applies to the character count; a 20-character text is sent and
        // returns 140.
        if (160 > msg.length()) {
            TextMessage tmsg = (TextMessage) mCon.newMessage(MessageConnection.TEXT_MESSAGE, conStr);
            tmsg.setPayloadText(msg);
            mCon.send(tmsg);
        }
        return 160 - msg.length();
    }
    /**
     * Returns the result of the SMS send, or 0 after HTTP delivery or when the address is null.
     */
    public int sendMessage(NMS nms) throws Exception {
    	String to = nms.getAddress();
    	if (to!=null) {
    		// Messages flagged as SMS are sent without a port; the others go to this manager's
    		// port.
    		if (nms.isHTTP() == false)
    			return nms.isSMS()? sendMessage(nms.toString(false, true), to, false): sendMessage(nms.toString(false, true), to);
			else {
				HttpConnection c = null;
		        InputStream is = null;
		        boolean post = false;
		        DataOutputStream os = null;
				try {
					to = to.trim();
					if (!to.toLowerCase().startsWith("http")) to = "http://"+to;
		            c = (HttpConnection)Connector.open(to);
		            c.setRequestMethod("POST");
		            c.setRequestProperty("NMS", "Ape@map");
		            // toHttp yields alternating name and value entries, and entries with a null
		            // name are skipped, so {"a","1",null,"x"} sets only header a.
		            String props [] = nms.toHttp();

		            //write all dynamics headers
		            for (int j=0; j<props.length; j+=2)
		            	if (props[j] != null) c.setRequestProperty(props[j], props[j+1]);

		            is = c.openInputStream();
		            // Opening the input stream has already sent the request; any response code
		            // other than 200 raises an IOException.
		            int rc = c.getResponseCode();
		            if (rc != HttpConnection.HTTP_OK) {
		                throw new IOException("HTTP response code: "
		                                          + rc);
		            }
				}
		        catch (ClassCastException e) {
		            // If Connector.open returns a connection that is not HTTP, the cast fails and
		            // is reported as an argument error.
		            throw new IllegalArgumentException("Not an HTTP URL");
		        }
		        finally {
		            // Stream and connection are closed whatever the outcome.
		            if (is != null) {
		                is.close();
		            }
		            if (post) {
		                os.close();
		            }
		            if (c != null) {
		                c.close();
		            }
		        }
			}
    	}
    	return 0;
    }
    /**
     * Static method for retrieving message type
     *
     * @param data byte[] Received message
     * @return int Message type identifier
     */
    public static short getType(byte[] data) {
        // The type is the short stored at offset 0 of the data; setType writes the same position.
        return TypeUtil.getShort(0, data);
    }

    /**
     * Static method for setting message type
     *
     * @param data byte[] Message data
     * @param type int Type of message info
     */
    public static void setType(byte[] data, int type) {
        TypeUtil.setShort(0, data, type);
    }

    /***
     * Handler for  text received messages
     * @param receivedMessage TextMessage Received message
     * @throws Exception
     */
    void messageReceivedHandler(TextMessage receivedMessage)
    throws Exception {
        String adr = receivedMessage.getAddress();

        String line = receivedMessage.getPayloadText();

        if (adr!=null) {
	        adr = adr.toLowerCase().trim();
	        if (adr.startsWith("sms://")) {
	        	int i = adr.indexOf(":"+mNmsServerPort);
	        	if (i==-1) adr = adr.substring(6);
	        else
	        	adr = adr.substring(6, i);
	        }
        }

        // NMS.create may return null, in which case the message is dropped without any
        // notification.
        NMS nms = NMS.create(line, adr);
        if (nms!=null) notifyMessage(nms);
    }


    /**
     * Handler for  binary received message
     * @param receivedMessage BinaryMessage Received message
     * @throws Exception
     */
    void messageReceivedHandler(BinaryMessage receivedMessage)
    throws Exception {
        String adr = receivedMessage.getAddress();
        byte[]data = receivedMessage.getPayloadData();

        // The bytes are decoded with the platform default charset, and "msg" appearing anywhere
        // decides between NMS parsing and raw delivery.
        String line = new String(data);
        if (line.indexOf("msg") != -1) {
            if (adr!=null) {
	            adr = adr.toLowerCase().trim();
		        if (adr.startsWith("sms://")) {
		        	int i = adr.indexOf(":"+mNmsServerPort);
		        	if (i==-1)
		        		adr = adr.substring(6);
		        else
		        	adr = adr.substring(6, i);
		        }
            }
	        NMS nms = NMS.create(line, adr);
	        if (nms!=null) notifyMessage(nms);
	    } else {
	        //raw binary payload is passed on to the application level
	    	notifyMessage(data, adr);
	    }

    }

    /**
     * Called for each parsed NMS; the handlers here ignore the boolean result.
     */
    public abstract boolean notifyMessage(NMS nms);

    public abstract boolean notifyMessage(byte[] data, String adr);

}
