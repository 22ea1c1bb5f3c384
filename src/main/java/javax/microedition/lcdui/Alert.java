package javax.microedition.lcdui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

/**
 * A Form that shows its text until its timeout runs out or until any of its commands is chosen;
 * then it closes and the screen below it shows again. Display.setCurrent(alert, next) shows it
 * over next.
 */
public class Alert extends Form {
	public static final int FOREVER = -2;

	private int mTimeout = FOREVER;

	public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
		super(title);
		if (alertText != null) {
			append(alertText);
		}
		if (alertImage != null) {
			setIcon(new BitmapDrawable(getContext().getResources(), alertImage.mBitmap));
		}
		setCommandListener(null);
	}

	public void setTimeout(int time) {
		mTimeout = time;
	}

	@Override
	public void setCommandListener(final CommandListener l) {
		super.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				// Any command ends the alert; the listener then decides what comes next.
				close();
				if (l != null) {
					l.commandAction(c, d);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mTimeout != FOREVER) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					close();
				}
			}, mTimeout);
		}
	}
}
