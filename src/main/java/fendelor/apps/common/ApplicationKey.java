package fendelor.apps.common;

import javax.microedition.midlet.MIDlet;

import android.content.Context;
import android.provider.Settings;

/**
 * The device id (20 bytes, SHA-1 of the Android id) and content keys derived from it.
 */
public class ApplicationKey extends ApplicationKeyBase {
	private static byte[] mDeviceId;

	public byte[] Key;

	private ApplicationKey(byte[] key) {
		Key = key;
	}

	public static synchronized byte[] getDeviceId() {
		if (mDeviceId == null) {
			Context ctx = MIDlet.mContext;
			String id = ctx == null ? null : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			mDeviceId = hash(("android:" + id).getBytes());
		}
		return mDeviceId.clone();
	}

	/**
	 * Key of a content id, or of this device when content_id is null; nr is mixed in.
	 */
	public static ApplicationKey createContentKey(byte[] content_id, int nr) {
		byte[] base = content_id != null ? content_id : getDeviceId();
		return new ApplicationKey(hash(base, new byte[] { (byte) nr, (byte) (nr >> 8), (byte) (nr >> 16), (byte) (nr >> 24) }));
	}
}
