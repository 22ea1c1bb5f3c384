package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

import onyx.microedition.lcdui.IImageEx;

/**
 * J2ME image over an Android Bitmap. Images from createImage(w,h...) are mutable and can be drawn
 * into through getGraphics.
 */
public class Image implements IImageEx {
	/**
	 * Rotation in degrees and mirroring of the Sprite transforms 0..7.
	 */
	private static final int[] TRANS_DEGREES = { 0, 180, 0, 180, 270, 90, 270, 90 };
	private static final boolean[] TRANS_MIRROR = { false, true, true, false, true, false, false, true };

	public Bitmap mBitmap;
	/**
	 * Mip map levels (Bitmaps) that ImageEx.createMipMapBitmaps builds for the GL map.
	 */
	public Object[] mImgMipMapLevels;
	public int mImgMipMapLevelsCount;
	private Image mGrayImage;

	public Image(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public static Image createImage(InputStream in) throws IOException {
		Bitmap b = BitmapFactory.decodeStream(in);
		if (b == null) {
			throw new IOException("image can't be decoded");
		}
		return new Image(b);
	}

	public static Image createImage(byte[] data, int offset, int length) {
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
		if (b == null) {
			throw new IllegalArgumentException("image can't be decoded");
		}
		return new Image(b);
	}

	public static Image createImage(byte[] data, int offset, int length, boolean mutable) {
		Image img = createImage(data, offset, length);
		if (mutable && !img.mBitmap.isMutable()) {
			img.mBitmap = img.mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		return img;
	}

	/**
	 * A mutable image, white like in J2ME.
	 */
	public static Image createImage(int width, int height) {
		return createImage(width, height, false);
	}

	/**
	 * A mutable image; transparent ones start fully transparent, the others white.
	 */
	public static Image createImage(int width, int height, boolean transparent) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (!transparent) {
			b.eraseColor(0xffffffff);
		}
		return new Image(b);
	}

	/**
	 * The region x,y,w,h of image, turned by a Sprite transform.
	 */
	public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
		return new Image(Bitmap.createBitmap(image.mBitmap, x, y, width, height,
				transformMatrix(transform, width, height), true));
	}

	/**
	 * A matrix that turns a w*h region by a Sprite transform and moves the result back to 0,0.
	 */
	static Matrix transformMatrix(int transform, int w, int h) {
		Matrix m = new Matrix();
		if (TRANS_MIRROR[transform]) {
			m.postScale(-1, 1);
		}
		m.postRotate(TRANS_DEGREES[transform]);
		RectF r = new RectF(0, 0, w, h);
		m.mapRect(r);
		m.postTranslate(-r.left, -r.top);
		return m;
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		int[] argb = rgb;
		if (!processAlpha) {
			argb = new int[width * height];
			for (int i = 0; i < argb.length; i++) {
				argb[i] = rgb[i] | 0xff000000;
			}
		}
		return new Image(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
	}

	public Graphics getGraphics() {
		return new Graphics(new android.graphics.Canvas(mBitmap), mBitmap.getWidth(), mBitmap.getHeight());
	}

	public int getWidth() {
		return mBitmap.getWidth();
	}

	public int getHeight() {
		return mBitmap.getHeight();
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		mBitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	public void recycle() {
		recycle(true);
	}

	/**
	 * Frees the mip map levels, and the bitmap itself if recycleBitmap.
	 */
	public void recycle(boolean recycleBitmap) {
		for (int i = 0; i < mImgMipMapLevelsCount; i++) {
			if (mImgMipMapLevels[i] != mBitmap) {
				((Bitmap) mImgMipMapLevels[i]).recycle();
			}
		}
		mImgMipMapLevels = null;
		mImgMipMapLevelsCount = 0;
		if (recycleBitmap) {
			mBitmap.recycle();
		}
	}

	public Image getGrayImage() {
		if (mGrayImage == null) {
			Bitmap b = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			Paint p = new Paint();
			p.setColorFilter(new ColorMatrixColorFilter(cm));
			new android.graphics.Canvas(b).drawBitmap(mBitmap, 0, 0, p);
			mGrayImage = new Image(b);
		}
		return mGrayImage;
	}

	public boolean isAlphaSupported() {
		return true;
	}
}
