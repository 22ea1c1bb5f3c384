package fendelor.gui;

import android.graphics.Camera;
import android.graphics.Matrix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** Class with special functions of Graphics. */
public class GraphicsEx {
    /** Set the alpha color for the next operations. */
    public static void setAlphaColor(Graphics g, int c) {
        // Does nothing while GuiMaster.This or its mBackLight is null.
        if (GuiMaster.This != null && GuiMaster.This.mBackLight != null) {
            GuiMaster.This.mBackLight.setAlphaColor(g, c);
        }
    } // setAlphaColor()

    /** Sets the scaling center. */
    public static void setScalingCenter(Graphics g, int x, int y) {
        g.setScalingCenter(x, y);
    } // setScalingCenter()
    
    /** Clears the scaling center. */
    public static void clearScalingCenter(Graphics g) {
        g.clearScalingCenter();
	} // clearScalingCenter()
	
	/** Sets shadow drawing on/off */
	public static void setShadowLayer(Graphics g, boolean on) {
		g.setShadowLayer(on);
	} // setShadowLayer()
	
	/** Sets anti aliasing on or off */
	public static void setAntiAlias(Graphics g, boolean f) {
		g.mPaint.setAntiAlias(f);
	} // setAntiAlias()
	
	/** Sets the pen size. Returns old pen size */
	public static int setPenSize(Graphics g, int penSize) {
		return ((int)g.setPenSize(penSize));
	} // setPenSize()
	
	/** Draws a line with current pen size */
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	} // drawLine()
	
    /** Draws a line with the given size */
    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int penSize) {
        g.drawLine(x1, y1, x2, y2, penSize);
    } // drawLine()

    /* ----- Path */
    
    /** Returns true if path drawing string available */
    public static boolean hasPathMode() {
        return true;
    } // hasPathMode()
    
    /** Draws string along given path. */
    public static void drawString(Graphics g, String str, int size, int x, int y, int angle) {
        g.drawString(str, size, x, y, angle);
    } // drawString()

    /** Rotates the canvas around the given point. */
    public static void rotate(Graphics g, int degrees, int px, int py) {
        g.mCanvas.rotate(degrees, px, py);
    }

	/* ----- PERSPECTIVE */
	private static int mPrjX, mPrjY;
	private static int mPrjYOffset = -1, mPrjYHeadOffset;
	private static float mPrjYScale = -1;
    private static Camera mCam = new Camera();
    
    /* Draws perspectively if mPrjYOffset != -1 */
	public static void drawPerspectiveOn(Graphics g) {
		// mPrjYOffset stays -1 until initPerspective runs, so both calls do nothing before that.
		// Calls must be paired, because on saves the canvas and off restores it.
		if (mPrjYOffset != -1) {
            Matrix matrix = g.mCanvas.getMatrix();
            g.mCanvas.save();
            mCam.save();
            mCam.rotateZ(0);
            mCam.rotateY(0);
            mCam.rotateX(30);
            mCam.translate(0, 0, -1);
            mCam.getMatrix(matrix);
            mCam.restore();
			// Move the centre (mPrjX, mPrjY) to the origin so the 30 degree tilt pivots there.
			// Then scale by mPrjYScale and place the centre at (mPrjX, mPrjYOffset).
			matrix.preTranslate(-mPrjX, -mPrjY);
			matrix.postScale(mPrjYScale, mPrjYScale);
			matrix.postTranslate(mPrjX, mPrjYOffset);
			g.mCanvas.concat(matrix);
		}
	} // drawPerspectiveOn()
	
	public static void drawPerspectiveOff(Graphics g) {
		if (mPrjYOffset != -1) {
			g.mCanvas.restore();
		}
	} // drawPerspectiveOff()

	public static void click() {
		MIDlet.click();
	} // click()

	/** Init perspective values */
	public static void initPerspective(int width, int height, int offset) {
        mPrjX = width / 2;
        mPrjY = height/2;
        mPrjYScale = 1.3f;
        if (height > 400) {
            // A height of 800 gives mPrjY 400 and an offset of 235. A height of 320 gives mPrjY
            // 160 and an offset of 133.
            mPrjYOffset = ((int) ((float) mPrjY/1.7f));
        } else {
            mPrjYOffset = ((int) ((float) mPrjY/1.2f));
        }
	} // initPerspective()
} // class GraphicsEx
