package onyx.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import fendelor.testing.J2meTestRunner;
import javax.microedition.midlet.MIDlet;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Log's error mail goes out as an Android send Intent to the given address. */
@RunWith(J2meTestRunner.class)
public class ServiceManagerTest {
	@Test
	public void mailServiceStartsSendIntent() {
		Application app = RuntimeEnvironment.getApplication();
		MIDlet.mContext = app;
		ServiceManager.me().getMailService().sendEmailUi(null, null, new String[] { "support@vendor.example" }, "Fehlerinformation", "log", null);

		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "support@vendor.example" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("log", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
