package fendelor.apps.common;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fendelor.gui.GuiMaster;
import fendelor.license.LicenseManager;

/**
 * Static access to the running application (NavBrowser), its listeners and the permission bits.
 */
public class Application {
	private static IApplication mInstance;

	public static boolean mHasCommercialLicenses = false;

	public static IApplication getInstance() {
		return mInstance;
	}

	public static void setInstance(IApplication app) {
		mInstance = app;
	}

	public static void initStatic() {
		mInstance = null;
		mHasCommercialLicenses = false;
	}

	/**
	 * True while Android reports a connected data network.
	 */
	public static boolean hasNet() {
		Context ctx = MIDlet.mContext;
		if (ctx == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void gc() {
		System.gc();
	}

	public static boolean isTouchSrceen() {
		return GuiMaster.TOUCH_SUPPORT;
	}

	/**
	 * Sets the permission bits from the licences LicenseManager holds; without a licence every bit
	 * is cleared and only the Permissions trial remains. The map format flag grants nothing.
	 */
	public static void initPermissions(boolean oldMapFormat) {
		LicenseManager lm = LicenseManager.me();
		mHasCommercialLicenses = lm != null && lm.hasCommercialLicenses();
		int bits = Permissions.PERMISSION_ZOOM_BIGGER_THAN_TWO | Permissions.PERMISSION_POI_SEARCH | Permissions.PERMISSION_MAP_LIC;
		if (mHasCommercialLicenses)
			Permissions.setPermission(bits);
		else
			Permissions.clearPermission(bits);
		if (lm != null && lm.isMap3DLicense())
			Permissions.setPermission(Permissions.PERMISSION_MAP_3D);
		else
			Permissions.clearPermission(Permissions.PERMISSION_MAP_3D);
	}

	/**
	 * Adds the listener unless an equal one is already there (plugins compare by toString()).
	 */
	public static void addApplicationListener(Object listener) {
		Vector v = mInstance.getApplicationListeners();
		synchronized (v) {
			if (!v.contains(listener))
				v.addElement(listener);
		}
	}

	/**
	 * Returns the listener whose toString() is name, or null.
	 */
	public static Object getApplicationListener(String name) {
		if (mInstance == null)
			return null;
		Vector v = mInstance.getApplicationListeners();
		synchronized (v) {
			for (int i = 0; i < v.size(); i++) {
				Object obj = v.elementAt(i);
				if (name.equals(obj.toString()))
					return obj;
			}
		}
		return null;
	}

	/**
	 * Calls onApplicationChanged on every listener that is an IApplicationCallback.
	 */
	public static void fireApplicationCallback(int reason, Object context) {
		if (mInstance == null)
			return;
		Vector v = mInstance.getApplicationListeners();
		Object[] listeners;
		synchronized (v) {
			listeners = new Object[v.size()];
			v.copyInto(listeners);
		}
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof IApplicationCallback)
				((IApplicationCallback) listeners[i]).onApplicationChanged(reason, context);
		}
	}
}
