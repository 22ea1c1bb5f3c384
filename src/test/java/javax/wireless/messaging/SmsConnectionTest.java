package javax.wireless.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
public class SmsConnectionTest {

	/**
	 * A MIDlet with empty lifecycle methods, present so Robolectric can build an activity that
	 * sends the broadcasts.
	 */
	public static class TestMidlet extends MIDlet {
		protected void createApp() {}
		protected void startApp() {}
		protected void pauseApp() {}
		protected void destroyApp(boolean unconditional) {}
		public void run() {}
	}

	/** A plain SMS-DELIVER from +4917012345 with the text in UCS-2. */
	private static Intent plainSms(String text) throws Exception {
		byte[] head = { 0x00, 0x04, 0x0A, (byte) 0x91, (byte) 0x94, 0x71, 0x10, 0x32, 0x54, 0x00, 0x08,
				0x62, 0x21, 0x71, (byte) 0x90, 0x00, 0x00, 0x00, 0x00 };
		// Each char becomes two bytes, so "Bis morgen!" (11 chars) adds 22 bytes after the fixed
		// header.
		byte[] ucs2 = text.getBytes("UTF-16BE");
		byte[] pdu = new byte[head.length + ucs2.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(ucs2, 0, pdu, head.length, ucs2.length);
		// Overwrites the header's last byte with that byte count, 22 in the example above.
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
		// Delivers the broadcasts queued on the main looper; without it the assertions could run
		// before any receiver has seen them.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, received.size());
		TextMessage msg = (TextMessage) received.elementAt(0);
		assertEquals("sms://+4917012345", msg.getAddress());
		assertEquals("t=5;\nmsg=Hütte;\n", msg.getPayloadText());
		con.close();
	}
}
