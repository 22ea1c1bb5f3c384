/*
 * A MIDlet for the lcdui tests in which each lifecycle callback increments its own public counter,
 * and run() calls notifyDestroyed.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/** A MIDlet that counts its lifecycle calls. */
public class TestMidlet extends MIDlet {
	public int mCreated, mStarted, mPaused, mDestroyed;

	protected void createApp() {
		mCreated++;
	}

	protected void startApp() {
		mStarted++;
	}

	protected void pauseApp() {
		mPaused++;
	}

	protected void destroyApp(boolean unconditional) {
		mDestroyed++;
	}

	public void run() {
		notifyDestroyed();
	}
}
