package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The J2ME MIDlet as the Activity Android starts: onCreate calls createApp, onResume startApp,
 * onPause pauseApp and onDestroy destroyApp(true), unless the MIDlet ended itself with
 * notifyDestroyed. Keys the current Canvas did not get, and its commands (options menu), are passed
 * on to it; a non-dialog List's commands are in the options menu too.
 */
public abstract class MIDlet extends Activity implements Runnable {
	/**
	 * The running MIDlet (the Activity).
	 */
	public static Context mContext;
	private boolean mDestroyed;

	public static Context getContext() {
		return mContext;
	}

	protected abstract void createApp();

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		createApp();
	}

	protected void onResume() {
		super.onResume();
		startApp();
	}

	protected void onPause() {
		super.onPause();
		pauseApp();
	}

	protected void onDestroy() {
		if (!mDestroyed) {
			mDestroyed = true;
			destroyApp(true);
		}
		super.onDestroy();
	}

	/**
	 * The MIDlet has cleaned up itself; may be called from any thread.
	 */
	public void notifyDestroyed() {
		mDestroyed = true;
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	/**
	 * The JAD properties the code reads; SMS-Port is unset, so the default port is used.
	 */
	public String getAppProperty(String key) {
		if ("Model".equals(key)) {
			return Build.MODEL;
		}
		if ("SdkVersion".equals(key)) {
			return String.valueOf(Build.VERSION.SDK_INT);
		}
		if ("MinItemHeight".equals(key)) {
			return String.valueOf((int) (32 * getResources().getDisplayMetrics().density));
		}
		if ("Bluetooth".equals(key)) {
			return hasBluetooth() ? "true" : null;
		}
		return null;
	}

	/**
	 * Opens the URL (http, market, tel ...) in the app Android has for it.
	 */
	public boolean platformRequest(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		return false;
	}

	public static void click() {
		((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
				.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}

	public static boolean hasBluetooth() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
	}

	private Displayable getCurrent() {
		return Display.This != null ? Display.This.getCurrent() : null;
	}

	/**
	 * Keys that did not reach the current Canvas (no focus) are given to it. Back on another view
	 * screen does not end the Activity; on a List, whatever has the focus, it is the list's back
	 * command, once a press.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Displayable d = getCurrent();
		if (d instanceof Canvas) {
			return ((Canvas) d).onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && d != null) {
			if (d instanceof List && event.getRepeatCount() == 0) {
				((List) d).back();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Displayable d = getCurrent();
		if (d instanceof Canvas) {
			return ((Canvas) d).onKeyUp(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && d != null) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		Displayable d = getCurrent();
		if (d instanceof Canvas) {
			for (Command c : ((Canvas) d).mCommands) {
				menu.add(c);
			}
		} else if (d instanceof List) {
			for (Command c : ((List) d).getCommands()) {
				if (c.getCommandType() != Command.ITEM) {
					menu.add(c);
				}
			}
		}
		return menu.size() > 0;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Displayable d = getCurrent();
		if (d instanceof Canvas && item.getTitle() instanceof Command && ((Canvas) d).mCommandListener != null) {
			((Canvas) d).mCommandListener.commandAction((Command) item.getTitle(), d);
			return true;
		}
		if (d instanceof List && item.getTitle() instanceof Command) {
			((List) d).commandAction((Command) item.getTitle());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
