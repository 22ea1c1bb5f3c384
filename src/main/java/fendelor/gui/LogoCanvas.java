/*
 * A full-screen splash canvas that clears to white, centres a logo image and writes an optional
 * text line under it. The first paint after construction, or after showPostInvoke, records
 * GuiMaster.mTopOffset and passes this canvas to post; run then forwards to postInvoke, which is
 * an empty hook here. waitFor lets a caller block on the canvas's monitor for a bounded time.
 */
package fendelor.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.CanvasEx;

import fendelor.map.MapComponentAdapter;
import fendelor.util.Icons;

public class LogoCanvas extends Canvas implements Runnable {
	public static final int AUTO_CONST_10 = -1026400988;
	private boolean mPostInvoke = true;
	private String mImageName, mTxt;

	public LogoCanvas(String txt, String logo) {
		super();
		setFullScreenMode(GuiMaster.FULL_DISPLAY);

		if (this instanceof CanvasEx)
			((CanvasEx) this).setFrameLayout(false);
		mImageName = logo;
		mTxt = txt;
	}

	/**
	 * Waits at most millis milliseconds on this object's monitor; any exception, such as an
	 * interrupt, just ends the wait early.
	 */
	public void waitFor(int millis) {
		synchronized (this) {
			try {
				wait(millis);
			} catch (Exception ex) {
			}
		}
	}

	protected void paint(Graphics g) {
		// Text baseline used when no logo loads; with a logo it moves below the image.
		int h = 32;

		int wc = getWidth();
		int hc = getHeight();
		int x = wc / 2;
		int y = hc / 2;

		MapComponentAdapter.init(wc, hc);

		boolean cacheLogo = true;
		Image img = Icons.getIcon(mImageName, cacheLogo);

		g.setColor(0xffffff);
		g.fillRect(0, 0, wc, hc);

		// Example: canvas height 320 and logo 100 high gives y 160, so the text top is 160 + 50 +
		// 38 = 248.
		if (img != null) {
			g.drawImage( img, x, y, Graphics.VCENTER
					| Graphics.HCENTER);

			// text goes below the vertically centered logo
			h = y + (img.getHeight() / 2) + 38;
		}

		if (mTxt != null) {
			g.setColor(0);
			g.drawString(mTxt + " hc" + hc + " wc" + wc, x, h, Graphics.TOP
					| Graphics.HCENTER);
		}

		// The flag makes the offset capture and the post happen once per show, not on every
		// repaint.
		if (mPostInvoke) {
			mPostInvoke = false;
			// The offset is the full display height minus this canvas's height.
			GuiMaster.mTopOffset = mDisplay.getHeight() - hc;
			post(this);
		}
	}

	public void run() {
		postInvoke();
	}

	public void postInvoke() {

	}

	/**
	 * Re-arms the flag before showNotify so the next paint posts again.
	 */
	public void showPostInvoke() {
		mPostInvoke = true;
		showNotify();
	}

	protected void keyPressed(int keyCode) {
		
	}

}
