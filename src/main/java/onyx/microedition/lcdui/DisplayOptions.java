/*
 * Maps an orientation code of 0, 1 or 2 onto the value passed to the MIDlet's
 * setRequestedOrientation; any other code requests nothing.
 */
package onyx.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public class DisplayOptions {
	public static void setRequestedOrientationMode(final MIDlet midlet,
			int orientation) {
		switch (orientation) {
		case 0:
			midlet.setRequestedOrientation(1);
			break;

		case 1:
			midlet.setRequestedOrientation(0);
			break;

		case 2:
			midlet.setRequestedOrientation(4);
		}
	}
}
