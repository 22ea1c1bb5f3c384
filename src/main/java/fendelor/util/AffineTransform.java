package fendelor.util;

import android.graphics.Matrix;

/**
 * The rotations of java.awt.geom.AffineTransform, on android.graphics.Matrix.
 */
public class AffineTransform
{
	private Matrix mMatrix = new Matrix();

	/**
	 * @param theta rotation in radians (Matrix takes degrees)
	 */
	public void setToRotation(float theta, int anchorx, int anchory)
	{
		mMatrix.setRotate((float) Math.toDegrees(theta), anchorx, anchory);
	}

	/**
	 * src and dst may be the same array.
	 */
	public void transform(float[] src, int srcOff, float[] dst, int dstOff, int numPts)
	{
		mMatrix.mapPoints(dst, dstOff, src, srcOff, numPts);
	}
}
