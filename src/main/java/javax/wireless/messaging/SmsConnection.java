package javax.wireless.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * An sms:// connection over Android's SmsManager. "sms://:<port>" is a server connection: it
 * receives the data SMS sent to that port. Messages to an address with a port go out as data SMS to
 * that port, text ones without a port as plain text SMS.
 */
public class SmsConnection implements MessageConnection {
	private static final String DATA_SMS_RECEIVED = "android.intent.action.DATA_SMS_RECEIVED";

	private String mPort;
	private MessageListener mListener;
	private Vector mReceived = new Vector();
	private BroadcastReceiver mReceiver;
	private boolean mClosed;

	private SmsConnection(String port) {
		mPort = port;
	}

	public static SmsConnection open(String url) throws IOException {
		String port = getPort(url);
		SmsConnection con = new SmsConnection(port);
		if (getNumber(url).length() == 0) {
			con.listen();
		}
		return con;
	}

	private static String getNumber(String address) {
		String s = address.substring("sms://".length());
		int i = s.indexOf(':');
		return i < 0 ? s : s.substring(0, i);
	}

	private static String getPort(String address) {
		int i = address.indexOf(':', "sms://".length());
		return i < 0 ? null : address.substring(i + 1);
	}

	/**
	 * Port-addressed SMS come as DATA_SMS_RECEIVED with the port in the data URI; each becomes a
	 * BinaryMessage with the user data of its parts. Plain SMS come as SMS_RECEIVED to every app, so
	 * only a text holding an NMS ("msg=", as the app's plain SMS carry) becomes a TextMessage.
	 */
	private void listen() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				if (parts == null || parts.length == 0) return;
				Message msg;
				if (DATA_SMS_RECEIVED.equals(intent.getAction())) {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					for (int i = 0; i < parts.length; i++) data.write(parts[i].getUserData(), 0, parts[i].getUserData().length);
					msg = new BinaryMessage("sms://" + parts[0].getOriginatingAddress() + ":" + mPort);
					((BinaryMessage) msg).setPayloadData(data.toByteArray());
				} else {
					StringBuilder text = new StringBuilder();
					for (int i = 0; i < parts.length; i++) text.append(parts[i].getMessageBody());
					if (text.indexOf("msg=") < 0) return;
					msg = new TextMessage("sms://" + parts[0].getOriginatingAddress());
					((TextMessage) msg).setPayloadText(text.toString());
				}
				synchronized (mReceived) {
					mReceived.addElement(msg);
					mReceived.notifyAll();
				}
				MessageListener listener = mListener;
				if (listener != null) listener.notifyIncomingMessage(SmsConnection.this);
			}
		};
		IntentFilter filter = new IntentFilter(DATA_SMS_RECEIVED);
		filter.addDataScheme("sms");
		filter.addDataAuthority("*", mPort);
		MIDlet.getContext().registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
		MIDlet.getContext().registerReceiver(mReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), Context.RECEIVER_EXPORTED);
	}

	public Message newMessage(String type, String address) {
		return BINARY_MESSAGE.equals(type) ? new BinaryMessage(address) : new TextMessage(address);
	}

	public void send(Message msg) throws IOException {
		String number = getNumber(msg.getAddress());
		String port = getPort(msg.getAddress());
		SmsManager sms = SmsManager.getDefault();
		if (msg instanceof TextMessage && port == null) {
			sms.sendTextMessage(number, null, ((TextMessage) msg).getPayloadText(), null, null);
		} else {
			if (port == null) throw new IOException("No port in address");
			byte[] data = msg instanceof TextMessage ? ((TextMessage) msg).getPayloadText().getBytes() : ((BinaryMessage) msg).getPayloadData();
			sms.sendDataMessage(number, null, (short) Integer.parseInt(port), data, null, null);
		}
	}

	/**
	 * Blocks until a message has arrived.
	 */
	public Message receive() throws IOException {
		synchronized (mReceived) {
			try {
				while (mReceived.isEmpty()) {
					if (mClosed) throw new IOException("Connection closed");
					mReceived.wait();
				}
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
			Message msg = (Message) mReceived.elementAt(0);
			mReceived.removeElementAt(0);
			return msg;
		}
	}

	public void setMessageListener(MessageListener l) throws IOException {
		mListener = l;
	}

	public void close() throws IOException {
		synchronized (mReceived) {
			mClosed = true;
			mReceived.notifyAll();
		}
		if (mReceiver != null) {
			MIDlet.getContext().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
