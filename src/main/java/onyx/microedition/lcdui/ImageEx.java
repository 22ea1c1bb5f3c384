package onyx.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Image;

/**
 * Image helpers for the map: subsampled decoding and the mip maps and texture of the GL map.
 */
public class ImageEx {
	/**
	 * Decodes the stream at 1/samples of its size.
	 */
	public static Image createImageSubSample(InputStream in, int samples) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = samples;
		Bitmap b = BitmapFactory.decodeStream(in, null, o);
		if (b == null) {
			throw new IOException("image can't be decoded");
		}
		return new Image(b);
	}

	/**
	 * Level 0 is the image's bitmap, each further level half the size of the one before, down to
	 * 1x1.
	 */
	public static void createMipMapBitmaps(Image img) {
		Bitmap b = img.mBitmap;
		int w = b.getWidth();
		int h = b.getHeight();
		int count = 1;
		for (int s = Math.max(w, h); s > 1; s /= 2) {
			count++;
		}
		Object[] levels = new Object[count];
		levels[0] = b;
		for (int i = 1; i < count; i++) {
			w = Math.max(1, w / 2);
			h = Math.max(1, h / 2);
			b = Bitmap.createScaledBitmap(b, w, h, true);
			levels[i] = b;
		}
		img.mImgMipMapLevels = levels;
		img.mImgMipMapLevelsCount = count;
	}

	/**
	 * Makes a texture and binds it, so the mip levels can be loaded into it.
	 */
	public static int createTexture(GL10 gl) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		return ids[0];
	}
}
