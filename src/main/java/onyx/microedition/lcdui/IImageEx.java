/*
 * Declares extra image operations: recycling, getting a gray image and checking alpha support.
 */
package onyx.microedition.lcdui;

import javax.microedition.lcdui.Image;

public abstract interface IImageEx {
	public abstract void recycle(boolean recycleBitmap);

	public abstract Image getGrayImage();

	public abstract boolean isAlphaSupported();
}
