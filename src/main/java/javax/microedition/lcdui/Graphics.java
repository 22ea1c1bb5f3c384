/*
 * Carries J2ME drawing calls onto an Android Canvas through one shared Paint. Each drawing method
 * adds the kept translation to its coordinates and then sets the Paint to fill or stroke just
 * before drawing. setClip, saveState and restoreState all work through the canvas save stack, so
 * they rely on each other's save counts. Text and image anchors are turned into a top-left or
 * baseline position before drawing.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Stack;

import onyx.microedition.lcdui.IGraphicsEx;

import fendelor.gui.Path;

/**
 * J2ME Graphics over an android.graphics.Canvas. The translation is kept here and added to every
 * coordinate; mClip holds the clip in canvas coordinates. mCanvas may be swapped between frames.
 */
public class Graphics implements IGraphicsEx {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	public android.graphics.Canvas mCanvas;
	public Paint mPaint = new Paint();
	public Rect mClip = new Rect();

	private int mWidth;
	private int mHeight;
	private int mTransX;
	private int mTransY;
	private int mColor;
	private Font mFont;
	private float mPenSize = 1.0F;
	/**
	 * The canvas and save count of the last setClip, so a later setClip can widen the clip again.
	 */
	private android.graphics.Canvas mClipCanvas;
	/**
	 * -1 means there is no clip save that a later setClip may restore to.
	 */
	private int mClipSave = -1;
	/**
	 * saveState entries: clip, translation, the clip save and the canvas save count.
	 */
	private Stack<int[]> mStates = new Stack<int[]>();

	public Graphics() {
	}

	/**
	 * The starting clip covers the whole width*height, and the colour starts as 0, which is drawn
	 * as opaque black.
	 */
	public Graphics(android.graphics.Canvas canvas, int width, int height) {
		mCanvas = canvas;
		mWidth = width;
		mHeight = height;
		mClip.set(0, 0, width, height);
		setColor(0);
		setFont(Font.getDefaultFont());
	}

	/**
	 * A top byte of 0 means opaque RGB, any other value is ARGB.
	 */
	public void setColor(int color) {
		mColor = color;
		// Example: 0x00FF0000 is drawn as 0xFFFF0000 (opaque red), while 0x80FF0000 keeps its half
		// alpha; getColor still returns the value as given.
		mPaint.setColor((color & 0xff000000) == 0 ? color | 0xff000000 : color);
	}

	public void setColor(int r, int g, int b) {
		setColor((r << 16) | (g << 8) | b);
	}

	public void setColor(int r, int g, int b, int a) {
		setColor((a << 24) | (r << 16) | (g << 8) | b);
	}

	public int getColor() {
		return mColor;
	}

	public void setFont(Font font) {
		mFont = font;
		mPaint.setTypeface(font.mPaint.getTypeface());
		mPaint.setTextSize(font.mPaint.getTextSize());
		mPaint.setUnderlineText(font.mPaint.isUnderlineText());
	}

	public Font getFont() {
		return mFont;
	}

	public void translate(int x, int y) {
		mTransX += x;
		mTransY += y;
	}

	public int getTranslateX() {
		return mTransX;
	}

	public int getTranslateY() {
		return mTransY;
	}

	public int getClipX() {
		// The clip is kept in canvas coordinates, so the translation is taken off again: with a
		// clip left of 50 and a translation of 20, this returns 30.
		return mClip.left - mTransX;
	}

	public int getClipY() {
		return mClip.top - mTransY;
	}

	public int getClipWidth() {
		return mClip.width();
	}

	public int getClipHeight() {
		return mClip.height();
	}

	public void setClip(int x, int y, int width, int height) {
		x += mTransX;
		y += mTransY;
		mClip.set(x, y, x + width, y + height);
		// The previous clip is undone first, so the new one may be larger.
		if (mClipCanvas == mCanvas && mClipSave >= 0 && mCanvas.getSaveCount() > mClipSave) {
			mCanvas.restoreToCount(mClipSave);
		}
		mClipCanvas = mCanvas;
		// The save comes before clipRect, so restoreToCount(mClipSave) can remove this clip again.
		mClipSave = mCanvas.save();
		mCanvas.clipRect(mClip);
	}


	public void saveState() {
		// Eight ints are stored: clip left, top, right, bottom, then translation x and y, then
		// mClipSave and the new canvas save count; restoreState reads them back by these indices.
		mStates.push(new int[] { mClip.left, mClip.top, mClip.right, mClip.bottom, mTransX, mTransY,
				mClipSave, mCanvas.save() });
		// A setClip inside this state must not undo the save just made.
		mClipSave = -1;
	}

	public void restoreState() {
		int[] s = mStates.pop();
		mClip.set(s[0], s[1], s[2], s[3]);
		mTransX = s[4];
		mTransY = s[5];
		mClipSave = s[6];
		// The restore only happens while the canvas is still deeper than the saved count, so
		// restoring twice does no harm.
		if (mCanvas.getSaveCount() > s[7]) {
			mCanvas.restoreToCount(s[7]);
		}
	}

	/**
	 * fill and stroke change the shared Paint, so each drawing call has to set the style itself
	 * rather than rely on the last one.
	 */
	private Paint fill() {
		mPaint.setStyle(Paint.Style.FILL);
		return mPaint;
	}

	private Paint stroke() {
		mPaint.setStyle(Paint.Style.STROKE);
		// The pen size is read each time a stroke is drawn, so setPenSize changes only later
		// strokes.
		mPaint.setStrokeWidth(mPenSize);
		return mPaint;
	}

	public void fillRect(int x, int y, int width, int height) {
		x += mTransX;
		y += mTransY;
		mCanvas.drawRect(x, y, x + width, y + height, fill());
	}

	public void drawRect(int x, int y, int width, int height) {
		x += mTransX;
		y += mTransY;
		mCanvas.drawRect(x, y, x + width, y + height, stroke());
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		mCanvas.drawLine(x1 + mTransX, y1 + mTransY, x2 + mTransX, y2 + mTransY, stroke());
	}

	public void drawLine(int x1, int y1, int x2, int y2, int penSize) {
		// The previous pen size is put back afterwards, so the wider pen affects just this one
		// line.
		float old = setPenSize(penSize);
		drawLine(x1, y1, x2, y2);
		setPenSize(old);
	}

	/**
	 * J2ME angles run anticlockwise, Android's clockwise.
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// Negating both angles flips the direction: J2ME start 90, arc 90 (top, turning
		// anticlockwise to the left) becomes Android -90 and -90, which covers the same quarter.
		mCanvas.drawArc(oval(x, y, width, height), -startAngle, -arcAngle, false, stroke());
	}

	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		mCanvas.drawArc(oval(x, y, width, height), -startAngle, -arcAngle, true, fill());
	}

	private RectF oval(int x, int y, int width, int height) {
		x += mTransX;
		y += mTransY;
		return new RectF(x, y, x + width, y + height);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		// Android takes corner radii, J2ME takes the full arc sizes: arcWidth 10 gives a radius of
		// 5.
		mCanvas.drawRoundRect(oval(x, y, width, height), arcWidth / 2f, arcHeight / 2f, stroke());
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		mCanvas.drawRoundRect(oval(x, y, width, height), arcWidth / 2f, arcHeight / 2f, fill());
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		android.graphics.Path p = new android.graphics.Path();
		p.moveTo(x1 + mTransX, y1 + mTransY);
		p.lineTo(x2 + mTransX, y2 + mTransY);
		p.lineTo(x3 + mTransX, y3 + mTransY);
		p.close();
		mCanvas.drawPath(p, fill());
	}

	public void drawString(String str, int x, int y, int anchor) {
		// Horizontal example: with w=60 and x=100, HCENTER draws from 70 and RIGHT from 40.
		int w = mFont.stringWidth(str);
		if ((anchor & HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= w;
		}
		// baseline: y itself; TOP (also anchor 0) is moved down by the ascent
		if ((anchor & BOTTOM) != 0) {
			// With height 20 and baseline position 15, at y=100 BOTTOM gives 95, VCENTER gives 105
			// and TOP gives 115.
			y -= mFont.getHeight() - mFont.getBaselinePosition();
		} else if ((anchor & VCENTER) != 0) {
			y += mFont.getBaselinePosition() - mFont.getHeight() / 2;
		} else if ((anchor & BASELINE) == 0) {
			y += mFont.getBaselinePosition();
		}
		mCanvas.drawText(str, x + mTransX, y + mTransY, fill());
	}

	/**
	 * Text of the given pixel size with its top left at x,y, turned by angle degrees about that
	 * point.
	 */
	public void drawString(String str, int size, int x, int y, int angle) {
		x += mTransX;
		y += mTransY;
		float old = mPaint.getTextSize();
		mPaint.setTextSize(size);
		// The rotation is undone right after the text, so it does not touch later drawing.
		mCanvas.save();
		mCanvas.rotate(angle, x, y);
		// ascent() is negative, so subtracting it moves the baseline down and puts the top of the
		// text at y.
		mCanvas.drawText(str, x, y - mPaint.ascent(), fill());
		mCanvas.restore();
		mPaint.setTextSize(old);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		int w = img.getWidth();
		int h = img.getHeight();
		if ((anchor & HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & VCENTER) != 0) {
			y -= h / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y -= h;
		}
		// mPaint is used, so the alpha and bitmap filter set earlier also apply to images.
		mCanvas.drawBitmap(img.mBitmap, x + mTransX, y + mTransY, mPaint);
	}

	/**
	 * Draws the region x_src,y_src,width,height of src turned by a Sprite transform; the anchor
	 * refers to the turned region.
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform,
			int x_dest, int y_dest, int anchor) {
		// Transforms 4 to 7 turn by 90 or 270 degrees, so the drawn size has width and height
		// swapped: a 30x10 region is placed as 10x30.
		boolean quarter = transform >= 4;
		int w = quarter ? height : width;
		int h = quarter ? width : height;
		if ((anchor & HCENTER) != 0) {
			x_dest -= w / 2;
		} else if ((anchor & RIGHT) != 0) {
			x_dest -= w;
		}
		if ((anchor & VCENTER) != 0) {
			y_dest -= h / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y_dest -= h;
		}
		mCanvas.save();
		mCanvas.translate(x_dest + mTransX, y_dest + mTransY);
		mCanvas.concat(Image.transformMatrix(transform, width, height));
		// The clip is set after concat, so it is in region space and cuts away the source pixels
		// outside width*height; drawing at -x_src,-y_src then brings the region to 0,0.
		mCanvas.clipRect(0, 0, width, height);
		mCanvas.drawBitmap(src.mBitmap, -x_src, -y_src, mPaint);
		mCanvas.restore();
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height,
			boolean processAlpha) {
		mCanvas.drawBitmap(rgbData, offset, scanlength, x + mTransX, y + mTransY, width, height,
				processAlpha, mPaint);
	}

	public void drawImageScaled(Image img, int x, int y, int w, int h, boolean filter) {
		// The filter flag is put back afterwards, so scaling with filter set does not change later
		// draws.
		boolean old = mPaint.isFilterBitmap();
		mPaint.setFilterBitmap(filter);
		x += mTransX;
		y += mTransY;
		mCanvas.drawBitmap(img.mBitmap, null, new Rect(x, y, x + w, y + h), mPaint);
		mPaint.setFilterBitmap(old);
	}

	public void drawPath(Path path) {
		mCanvas.save();
		// Path coordinates are not translated, so the canvas is moved for the length of the draw.
		mCanvas.translate(mTransX, mTransY);
		mCanvas.drawPath(path.mPath, stroke());
		mCanvas.restore();
	}

	public void drawPath(Path path, int x, int y) {
		path.draw(this, x, y);
	}

	public void fillPath(Path path) {
		mCanvas.save();
		mCanvas.translate(mTransX, mTransY);
		mCanvas.drawPath(path.mPath, fill());
		mCanvas.restore();
	}

	/**
	 * Returns the previous pen size.
	 */
	public float setPenSize(float penSize) {
		float old = mPenSize;
		mPenSize = penSize;
		return old;
	}

	public float getPenSize() {
		return mPenSize;
	}

	public void setFilterBitmap(boolean filter) {
		mPaint.setFilterBitmap(filter);
	}

	public boolean hasAlphaSupport() {
		return true;
	}

	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	public void setScaleCentered(float scale) {
		// The scale is around the centre of the size given to the constructor, and it adds to the
		// canvas matrix; only a canvas restore takes it away.
		mCanvas.scale(scale, scale, mWidth / 2f, mHeight / 2f);
	}

	public void setScaleNormal(float scale) {
		mCanvas.scale(scale, scale);
	}

	public void setRotationCentered(float rotationDegrees) {
		mCanvas.rotate(rotationDegrees, mWidth / 2f, mHeight / 2f);
	}

	/**
	 * Only a scaling Graphics (GraphicsScaleAdapter) uses a scaling centre.
	 */
	public void setScalingCenter(int x, int y) {
	}

	public void clearScalingCenter() {
	}

	public void setShadowLayer(boolean on) {
		if (on) {
			// A shadow with radius 2, offset 1,1, in opaque black, is added to everything drawn
			// with mPaint until it is turned off.
			mPaint.setShadowLayer(2f, 1f, 1f, 0xff000000);
		} else {
			mPaint.clearShadowLayer();
		}
	}
}
