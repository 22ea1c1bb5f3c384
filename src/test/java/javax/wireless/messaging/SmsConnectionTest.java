package javax.wireless.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import fendelor.testing.J2meTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(J2meTestRunner.class)
public class SmsConnectionTest {

	public static class TestMidlet extends MIDlet {
		protected void createApp() {}
		protected void startApp() {}
		protected void pauseApp() {}
		protected void destroyApp(boolean unconditional) {}
		public void run() {}
	}

	@Test
	public void dataSmsToTheServerPortReachesTheListener() throws Exception {
		MIDlet midlet = Robolectric.buildActivity(TestMidlet.class).setup().get();
		final MessageConnection con = (MessageConnection) Connector.open("sms://:7500");
		final Message[] received = new Message[1];
		con.setMessageListener(new MessageListener() {
			public void notifyIncomingMessage(MessageConnection conn) {
				try {
					received[0] = conn.receive();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// SMS-DELIVER from +4917012345, 8-bit data, user data header with destination port 7500
		// (0x1D4C), payload "msg=Hi".
		byte[] pdu = { 0x00, 0x44, 0x0A, (byte) 0x91, (byte) 0x94, 0x71, 0x10, 0x32, 0x54, 0x00, 0x04,
				0x62, 0x21, 0x71, (byte) 0x90, 0x00, 0x00, 0x00, 0x0D,
				0x06, 0x05, 0x04, 0x1D, 0x4C, 0x00, 0x00, 'm', 's', 'g', '=', 'H', 'i' };
		Intent sms = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:7500"));
		sms.putExtra("pdus", new Object[] { pdu });
		sms.putExtra("format", "3gpp");
		midlet.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("sms://+4917012345:7500", received[0].getAddress());
		assertArrayEquals("msg=Hi".getBytes(), ((BinaryMessage) received[0]).getPayloadData());
		con.close();
	}

	@Test
	public void textMessageWithoutPortIsSentAsTextSms() throws Exception {
		MessageConnection con = (MessageConnection) Connector.open("sms://+4917012345");
		TextMessage msg = (TextMessage) con.newMessage(MessageConnection.TEXT_MESSAGE, "sms://+4917012345");
		msg.setPayloadText("msg=Hallo");
		con.send(msg);

		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+4917012345", sent.getDestinationAddress());
		assertEquals("msg=Hallo", sent.getText());
	}

	@Test
	public void messageToPortIsSentAsDataSmsToThatPort() throws Exception {
		MessageConnection con = (MessageConnection) Connector.open("sms://+4917012345");
		TextMessage msg = (TextMessage) con.newMessage(MessageConnection.TEXT_MESSAGE, "sms://+4917012345:7500");
		msg.setPayloadText("msg=Hallo");
		con.send(msg);

		ShadowSmsManager.DataMessageParams sent = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
		assertEquals("+4917012345", sent.getDestinationAddress());
		assertEquals(7500, sent.getDestinationPort());
		assertArrayEquals("msg=Hallo".getBytes(), sent.getData());
	}

	/** A plain SMS-DELIVER from +4917012345 with the text in UCS-2. */
	private static Intent plainSms(String text) throws Exception {
		byte[] head = { 0x00, 0x04, 0x0A, (byte) 0x91, (byte) 0x94, 0x71, 0x10, 0x32, 0x54, 0x00, 0x08,
				0x62, 0x21, 0x71, (byte) 0x90, 0x00, 0x00, 0x00, 0x00 };
		byte[] ucs2 = text.getBytes("UTF-16BE");
		byte[] pdu = new byte[head.length + ucs2.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(ucs2, 0, pdu, head.length, ucs2.length);
		pdu[head.length - 1] = (byte) ucs2.length;
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu });
		sms.putExtra("format", "3gpp");
		return sms;
	}

	@Test
	public void plainSmsReachesTheListenerOnlyWhenItHoldsAnNms() throws Exception {
		MIDlet midlet = Robolectric.buildActivity(TestMidlet.class).setup().get();
		final MessageConnection con = (MessageConnection) Connector.open("sms://:7500");
		final java.util.Vector received = new java.util.Vector();
		con.setMessageListener(new MessageListener() {
			public void notifyIncomingMessage(MessageConnection conn) {
				try {
					received.addElement(conn.receive());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		midlet.sendBroadcast(plainSms("Bis morgen!"));
		midlet.sendBroadcast(plainSms("t=5;\nmsg=Hütte;\n"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, received.size());
		TextMessage msg = (TextMessage) received.elementAt(0);
		assertEquals("sms://+4917012345", msg.getAddress());
		assertEquals("t=5;\nmsg=Hütte;\n", msg.getPayloadText());
		con.close();
	}
}
