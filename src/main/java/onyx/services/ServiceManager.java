/*
 * Sends mail and starts route display by building Android Intents and starting them from the
 * MIDlet's stored context. One lazily made singleton serves as both the mail and the route
 * service; disposeComponent drops it, so the next me() makes a fresh one.
 */
package onyx.services;

import javax.microedition.midlet.MIDlet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fendelor.location.Coordinate;

/**
 * Mail and navigation through Android Intents, started from the MIDlet's context.
 */
public class ServiceManager implements IMailService, IRouteService {
	private static ServiceManager mInstance;

	public static synchronized ServiceManager me() {
		if (mInstance == null)
			mInstance = new ServiceManager();
		return mInstance;
	}

	public IMailService getMailService() {
		return this;
	}

	public IRouteService getRouteService() {
		return this;
	}

	public void disposeComponent() {
		mInstance = null;
	}

	public void sendEmailUi(Object parent, String from, String[] to, String subject, String body, String[] attachments) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// A chooser titled with the subject lets the user pick which app sends the mail.
		start(Intent.createChooser(intent, subject));
	}

	public void startRoute(Object parent, String name, Coordinate start, Coordinate end) throws Exception {
		// Each end goes as a latitude,longitude pair: saddr is the start, daddr the end.
		String url = "http://maps.google.com/maps?saddr=" + start.getLatitude() + "," + start.getLongitude()
				+ "&daddr=" + end.getLatitude() + "," + end.getLongitude();
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private static void start(Intent intent) {
		Context ctx = MIDlet.mContext;
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity.
		if (!(ctx instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}
}
