/*
 * Declares drawing operations a Graphics target can offer beyond the standard API: RGBA colour,
 * pen size, paths, sized and angled text, saving and restoring state, alpha, scaling and rotation
 * about a centre, and scaled image drawing. GraphicsScaleAdapter implements it and forwards these
 * calls to a target that implements it too.
 */
package onyx.microedition.lcdui;

import javax.microedition.lcdui.Image;

import fendelor.gui.Path;

public abstract interface IGraphicsEx {
	public abstract void setColor(int r, int g, int b,
			int a);

	/**
	 * GraphicsScaleAdapter treats the returned value as the previous pen size and passes it back
	 * later to restore it.
	 */
	public abstract float setPenSize(float penSize);

	public abstract float getPenSize();

	public abstract void drawPath(Path path);

	public abstract void drawPath(Path path, int x, int y);

	public abstract void setFilterBitmap(boolean filter);

	public abstract void drawString(String str, int size,
			int x, int y, int angle);

	public abstract void saveState();

	public abstract void restoreState();

	public abstract boolean hasAlphaSupport();

	public abstract void setAlpha(int alpha);

	public abstract void setScaleCentered(float scale);

	public abstract void setScaleNormal(float scale);

	public abstract void setRotationCentered(float rotationDegrees);

	public abstract void setScalingCenter(int x, int y);

	public abstract void clearScalingCenter();

	public abstract void drawImageScaled(Image img, int x,
			int y, int w, int h, boolean filter);
}
