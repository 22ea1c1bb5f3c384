package javax.microedition.lcdui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's display. setCurrent shows a screen whose view is a Dialog, or makes a screen's
 * View the Activity's content; both on the UI thread.
 */
public class Display {
	public static Display This;

	public android.view.Display mDisplay;
	/**
	 * The UI thread.
	 */
	public Thread mThread;
	public Toast mToast;
	/**
	 * Selects the drawable folder of the icons: 2 is res/drawable.
	 */
	public int mDisplaySize = 2;

	private MIDlet mMidlet;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Displayable mCurrent;
	private int mBacklight = -1;

	private Display(MIDlet midlet) {
		mMidlet = midlet;
		mDisplay = midlet.getWindowManager().getDefaultDisplay();
		mThread = Looper.getMainLooper().getThread();
	}

	public static Display getDisplay(MIDlet midlet) {
		if (This == null || This.mMidlet != midlet) {
			This = new Display(midlet);
		}
		return This;
	}

	public Displayable getCurrent() {
		return mCurrent;
	}

	public void setCurrent(final Displayable next) {
		if (next == null) {
			return;
		}
		final Displayable prev = mCurrent;
		mCurrent = next;
		runOnUiThread(new Runnable() {
			public void run() {
				show(prev, next);
			}
		});
	}

	/**
	 * next becomes current and the alert is shown over it.
	 */
	public void setCurrent(final Alert alert, Displayable next) {
		setCurrent(next);
		runOnUiThread(new Runnable() {
			public void run() {
				((Dialog) alert.getView()).show();
			}
		});
	}

	private void show(Displayable prev, Displayable next) {
		// A dialog screen is closed when another screen replaces it.
		if (prev != null && prev != next && prev.getView() instanceof Dialog) {
			prev.close();
		}
		Object v = next.getView();
		if (v instanceof Dialog) {
			((Dialog) v).show();
		} else {
			View view = (View) v;
			if (view.getParent() != mMidlet.getWindow().getDecorView().findViewById(android.R.id.content)) {
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				mMidlet.setContentView(view);
			}
			((View) next.getContentView()).requestFocus();
			if (next instanceof Canvas) {
				((Canvas) next).showNotify();
			}
		}
	}

	public void setCurrentItem(final Item item) {
		runOnUiThread(new Runnable() {
			public void run() {
				item.getView().requestFocus();
			}
		});
	}

	/**
	 * Runs r later on the UI thread; may be called from any thread.
	 */
	public void callSerially(Runnable r) {
		mHandler.post(r);
	}

	private void runOnUiThread(Runnable r) {
		if (Thread.currentThread() == mThread) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}

	public boolean vibrate(int duration) {
		((Vibrator) mMidlet.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration);
		return true;
	}

	/**
	 * 1: foreground, 2: highlighted background, otherwise the background.
	 */
	public int getColor(int colorSpecifier) {
		switch (colorSpecifier) {
		case 1:
			return 0x000000;
		case 2:
			return 0x804000;
		default:
			return 0xdfdfdf;
		}
	}

	/**
	 * level 0: normal brightness, 1: dim, 2: full; the screen stays on while lit.
	 */
	public boolean flashBacklight(final int level) {
		if (level != mBacklight) {
			mBacklight = level;
			runOnUiThread(new Runnable() {
				public void run() {
					Window w = mMidlet.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.screenBrightness = level == 2 ? 1F : level == 1 ? 0.3F
							: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
					w.setAttributes(lp);
					if (level == 0) {
						w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} else {
						w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			});
		}
		return true;
	}

	public int getBestImageWidth(int imageType) {
		return mDisplay.getWidth();
	}

	public int getBestImageHeight(int imageType) {
		return mDisplay.getHeight();
	}
}
