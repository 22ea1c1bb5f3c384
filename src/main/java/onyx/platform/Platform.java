package onyx.platform;

import android.os.Build;

/**
 * System properties of the device, as J2ME's System.getProperty gives them.
 */
public class Platform {
	public static String getProperty(String key) {
		if ("microedition.platform".equals(key)) {
			return Build.MANUFACTURER + " " + Build.MODEL;
		}
		return System.getProperty(key);
	}
}
