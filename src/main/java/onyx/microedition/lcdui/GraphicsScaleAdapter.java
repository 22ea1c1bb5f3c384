/*
 * Wraps a target Graphics and makes drawing look scaled by ScaleFactor around a centre, mostly by
 * moving positions rather than resizing shapes. A shape anchored near point c is moved by
 * c·ScaleFactor − c. Here c is the pinned scaling centre if one is set, otherwise a point taken
 * from the shape itself. Strings instead have their coordinates multiplied directly, and paths are
 * scaled by the target itself. Extended calls reach the target only when it implements
 * IGraphicsEx; otherwise they do nothing or return defaults.
 */
package onyx.microedition.lcdui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.gui.Path;

public class GraphicsScaleAdapter extends GraphicsInterface implements
		IGraphicsEx {
	/**
	 * Scratch offset written by calcCoordinatesOffset and read straight away by the drawing call
	 * that triggered it; it means nothing between calls.
	 */
	private int mShiftDeltaX = 0;
	private int mShiftDeltaY = 0;
	private Graphics mGraphics;
	/**
	 * Set only when the target passed to setTargetGraphics implements IGraphicsEx; while null, the
	 * extended operations are skipped.
	 */
	private IGraphicsEx mGraphicsEx;
	/**
	 * At 1.0 every shift is zero and string coordinates are unchanged.
	 */
	public float ScaleFactor = 1.0F;
	public static final int SCALE_ADAPTER_KEY = 263450638;
	/**
	 * When true, images, rectangles, lines, arcs and triangles all take their shift around
	 * (mScalingCenterX, mScalingCenterY) instead of their own point.
	 */
	private boolean mScalingCenterSet = false;
	private int mScalingCenterX;
	private int mScalingCenterY;

	/**
	 * Must run before drawing, because drawString, setColor, fillRect and the other plain calls
	 * use mGraphics without a null check.
	 */
	public void setTargetGraphics(Graphics g) {
		mGraphics = g;

		if ((g instanceof IGraphicsEx)) {
			mGraphicsEx = (IGraphicsEx) g;
		}
	}

	/**
	 * The class extends Graphics, so this returns the adapter itself and drawing done through it
	 * keeps the scaling logic.
	 */
	public Graphics asGraphics() {
		if ((this instanceof Graphics)) {
			return this;
		}

		return mGraphics;
	}

	/**
	 * The centre stays pinned until clearScalingCenter is called.
	 */
	public void setScalingCenter(int cx, int cy) {
		mScalingCenterX = cx;
		mScalingCenterY = cy;
		mScalingCenterSet = true;
	}

	public void clearScalingCenter() {
		mScalingCenterSet = false;
	}

	/**
	 * The target scales the path by ScaleFactor, and the pen size is divided by it first so the
	 * stroke keeps its width after scaling: pen 2 at scale 2 is set to 1. The value setPenSize
	 * returns is put back afterwards, and the saved state is restored.
	 */
	public void drawPath(Path p, int x, int y) {
		if (mGraphicsEx != null) {
			mGraphicsEx.saveState();
			mGraphicsEx.setScaleNormal(ScaleFactor);

			float prevPensize = mGraphicsEx
					.setPenSize(mGraphicsEx.getPenSize() / ScaleFactor);
			mGraphicsEx.drawPath(p, x, y);
			mGraphicsEx.setPenSize(prevPensize);
			mGraphicsEx.restoreState();
		}
	}

	public void drawPath(Path p) {
		if (mGraphicsEx != null) {
			mGraphicsEx.saveState();
			mGraphicsEx.setScaleNormal(ScaleFactor);
			float prevPensize = mGraphicsEx
					.setPenSize(mGraphicsEx.getPenSize() / ScaleFactor);
			mGraphicsEx.drawPath(p);
			mGraphicsEx.setPenSize(prevPensize);
			mGraphicsEx.restoreState();
		}
	}

	/**
	 * Scales the anchor point about the origin, not about a centre: (10, 20) at scale 1.5 becomes
	 * (15, 30). The text size is left unchanged.
	 */
	public void drawString(String data, int x, int y, int anchor) {
		int scaledX = (int) (x * ScaleFactor);
		int scaledY = (int) (y * ScaleFactor);

		mGraphics.drawString(data, scaledX, scaledY, anchor);
	}

	/**
	 * Without an extended target, size and angle are dropped and the plain overload draws at the
	 * top-left anchor. That overload scales x and y itself, so they are passed unscaled.
	 */
	public void drawString(String str, int size, int x, int y, int angle) {
		if (mGraphicsEx != null) {
			int scaledX = (int) (x * ScaleFactor);
			int scaledY = (int) (y * ScaleFactor);

			mGraphicsEx.drawString(str, size, scaledX, scaledY, angle);
		} else {
			drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * With no pinned centre, a 40x20 image at (100, 50) gets centre (120, 60), which at scale 1.5
	 * gives a shift of (60, 30). The centre assumes x, y is the top-left corner whatever the
	 * anchor, and the image is drawn at its own size.
	 */
	public void drawImage(Image img, int x, int y, int anchor) {
		int cx;
		int cy;
		if (mScalingCenterSet) {
			cx = mScalingCenterX;
			cy = mScalingCenterY;
		} else {
			cx = x + img.getWidth() / 2;
			cy = y + img.getHeight() / 2;
		}

		calcCoordinatesOffset(cx, cy);
		mGraphics.drawImage(img, mShiftDeltaX + x, mShiftDeltaY + y, anchor);
	}

	/**
	 * Gets the same shift as drawImage, with the centre taken from the image's own size rather
	 * than w and h.
	 */
	public void drawImageScaled(Image img, int x, int y, int w, int h,
			boolean filter) {
		if (mGraphicsEx != null) {
			int cx;
			int cy;
			if (mScalingCenterSet) {
				cx = mScalingCenterX;
				cy = mScalingCenterY;
			} else {
				cx = x + img.getWidth() / 2;
				cy = y + img.getHeight() / 2;
			}

			calcCoordinatesOffset(cx, cy);
			mGraphicsEx.drawImageScaled(img, x + mShiftDeltaX, y
					+ mShiftDeltaY, w, h, filter);
		}
	}

	public void createArc(int x, int y, int w, int h, int startAngle,
			int arcAngle, boolean fill) {
		if (mGraphicsEx != null) {
			if (mScalingCenterSet) {
				calcCoordinatesOffset(mScalingCenterX, mScalingCenterY);

				int shiftedX = x + mShiftDeltaX;
				int shiftedY = y + mShiftDeltaY;
			} else {
				int scaledX = (int) (x * ScaleFactor)
						+ (int) (w * (ScaleFactor - 1.0F) / 2.0F);
				int scaledY = (int) (y * ScaleFactor)
						+ (int) (h * (ScaleFactor - 1.0F) / 2.0F);
			}
		}
	}

	public float setPenSize(float penSize) {
		if (mGraphicsEx != null) {
			return mGraphicsEx.setPenSize(penSize);
		}
		return 1.0F;
	}

	public float getPenSize() {
		if (mGraphicsEx != null) {
			return mGraphicsEx.getPenSize();
		}
		return 1.0F;
	}

	public void setColor(int r, int g, int b, int a) {
		if (mGraphicsEx != null) {
			mGraphicsEx.setColor(r, g, b, a);
		}
	}

	public void setColor(int color) {
		mGraphics.setColor(color);
	}

	/**
	 * With no pinned centre, the shift is taken around the top-left corner: at (10, 10) and scale
	 * 2 the rectangle moves by (10, 10). Width and height stay as given.
	 */
	public void fillRect(int x, int y, int w, int h) {
		calcCoordinatesOffsetChecked(x, y);
		int dx = mShiftDeltaX;
		int dy = mShiftDeltaY;
		mGraphics.fillRect(x + dx, y + dy, w, h);
	}

	/**
	 * Both ends move by the same shift, taken around the pinned centre or else the first end, so
	 * the line keeps its length.
	 */
	public void drawLine(int x0, int y0, int x1, int y1) {
		calcCoordinatesOffsetChecked(x0, y0);
		int dx = mShiftDeltaX;
		int dy = mShiftDeltaY;
		mGraphics.drawLine(x0 + dx, y0 + dy, x1 + dx, y1 + dy);
	}

	/**
	 * With no pinned centre, the middle of the bounding box is used; the box size is passed on
	 * unscaled.
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		int cx;
		int cy;
		if (mScalingCenterSet) {
			cx = mScalingCenterX;
			cy = mScalingCenterY;
		} else {
			cx = x + width / 2;
			cy = y + height / 2;
		}

		calcCoordinatesOffset(cx, cy);
		int dx = mShiftDeltaX;
		int dy = mShiftDeltaY;
		mGraphics.fillArc(x + dx, y + dy, width, height, startAngle, arcAngle);
	}

	/**
	 * With no pinned centre, the centroid is used: points (0,0), (30,0) and (0,30) give (10, 10),
	 * which is shifted by (5, 5) at scale 1.5.
	 */
	public void fillTriangle(int x0, int y0, int x1, int y1, int x2, int y2) {
		int cx;
		int cy;
		if (mScalingCenterSet) {
			cx = mScalingCenterX;
			cy = mScalingCenterY;
		} else {
			cx = (int) ((x0 + x1 + x2) / 3.0F);
			cy = (int) ((y0 + y1 + y2) / 3.0F);
		}

		calcCoordinatesOffset(cx, cy);
		int dx = mShiftDeltaX;
		int dy = mShiftDeltaY;
		mGraphics.fillTriangle(x0 + dx, y0 + dy, x1 + dx, y1 + dy, x2 + dx, y2
				+ dy);
	}

	public void setFilterBitmap(boolean f) {
		if (mGraphicsEx != null) {
			mGraphicsEx.setFilterBitmap(f);
		}
	}

	/**
	 * Plain targets get no save or restore, so calls to this pair have no effect on them.
	 */
	public void saveState() {
		if (mGraphicsEx != null) {
			mGraphicsEx.saveState();
		}
	}

	public void restoreState() {
		if (mGraphicsEx != null) {
			mGraphicsEx.restoreState();
		}
	}

	public boolean hasAlphaSupport() {
		if (mGraphicsEx != null) {
			return mGraphicsEx.hasAlphaSupport();
		}
		return false;
	}

	public void setAlpha(int alpha) {
		if (mGraphicsEx != null) {
			mGraphicsEx.setAlpha(alpha);
		}
	}

	public void setScaleCentered(float scale) {
		if (mGraphicsEx != null) {
			mGraphicsEx.setScaleCentered(scale);
		}
	}

	public void setScaleNormal(float scale) {
		if (mGraphicsEx != null) {
			mGraphicsEx.setScaleNormal(scale);
		}
	}

	public void setRotationCentered(float rotationDegrees) {
		if (mGraphicsEx != null) {
			mGraphicsEx.setRotationCentered(rotationDegrees);
		}
	}

	/**
	 * The given point is used only when no centre is pinned.
	 */
	private void calcCoordinatesOffsetChecked(int scaleCenterX,
			int scaleCenterY) {
		if (mScalingCenterSet) {
			calcCoordinatesOffset(mScalingCenterX, mScalingCenterY);
		} else {
			calcCoordinatesOffset(scaleCenterX, scaleCenterY);
		}
	}

	/**
	 * Truncation toward zero: c = 7 at scale 1.5 gives 7·1.5 − 7 = 3.5, stored as 3.
	 */
	private void calcCoordinatesOffset(int scaleCenterX, int scaleCenterY) {
		float cx = scaleCenterX;
		float cy = scaleCenterY;

		mShiftDeltaX = (int) (cx * ScaleFactor - cx);
		mShiftDeltaY = (int) (cy * ScaleFactor - cy);
	}
}
