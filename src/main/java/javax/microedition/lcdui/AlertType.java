/*
 * Each alert type keeps one Android ringtone type; playSound looks up the default sound for that
 * type and plays it.
 */
package javax.microedition.lcdui;

import android.media.Ringtone;
import android.media.RingtoneManager;

import javax.microedition.midlet.MIDlet;

/**
 * Plays the system notification sound, or the alarm sound for ALARM.
 */
public class AlertType {
	public static final AlertType INFO = new AlertType(RingtoneManager.TYPE_NOTIFICATION);
	/**
	 * Uses the same notification sound as INFO, so the two sound alike.
	 */
	public static final AlertType CONFIRMATION = new AlertType(RingtoneManager.TYPE_NOTIFICATION);
	public static final AlertType ALARM = new AlertType(RingtoneManager.TYPE_ALARM);

	private int mRingtoneType;

	protected AlertType(int ringtoneType) {
		mRingtoneType = ringtoneType;
	}

	public boolean playSound(Display display) {
		Ringtone r = RingtoneManager.getRingtone(MIDlet.getContext(),
				RingtoneManager.getDefaultUri(mRingtoneType));
		// When no ringtone comes back for the default sound, nothing plays and the caller gets
		// false.
		if (r == null) {
			return false;
		}
		r.play();
		return true;
	}
}
