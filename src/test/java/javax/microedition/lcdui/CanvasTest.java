/*
 * Tests the Canvas bridge to an Android view. It paints through Graphics with translation,
 * clipping, anchors and a rotated region, then checks the result pixel by pixel on a bitmap. It
 * also checks that setCurrent installs the canvas as the Activity content and that Android keys
 * arrive as J2ME key codes. The last checks are that a Form is closed when a canvas replaces it
 * and that callSerially runs on the main thread. Native graphics mode makes Robolectric draw real
 * pixels, so getPixel reads what paint produced.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import fendelor.testing.J2meTestRunner;

@RunWith(J2meTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
	private TestMidlet mMidlet;
	private Display mDisplay;

	/** Records the J2ME key codes and paints a fixed picture. */
	static class TestCanvas extends Canvas {
		/**
		 * Each key code is followed by a space, for example "-6 -7 ".
		 */
		StringBuilder mKeys = new StringBuilder();
		/**
		 * Counts calls to paint; the display test only needs it above zero.
		 */
		int mPaints;

		protected void paint(Graphics g) {
			mPaints++;
			g.setColor(0xffffff);
			// The white background makes every pixel outside the shapes read 0xffffffff.
			g.fillRect(0, 0, getWidth(), getHeight());
			// translate, then a clip: only 10..14 of the blue square is drawn
			g.translate(10, 10);
			g.setClip(0, 0, 5, 5);
			g.setColor(0x0000ff);
			// In translated coordinates the rectangle spans -5..14, which is 5..24 on screen; the
			// 0..4 clip after the translation keeps only 10..14.
			g.fillRect(-5, -5, 20, 20);
			// Undoing the translation and widening the clip keeps the later drawing from being cut
			// to the 5x5 square.
			g.translate(-10, -10);
			g.setClip(0, 0, getWidth(), getHeight());
			// a 4x4 red image centred on 30,30 covers 28..31
			Image img = Image.createImage(4, 4);
			Graphics ig = img.getGraphics();
			ig.setColor(0xff0000);
			ig.fillRect(0, 0, 4, 4);
			// The centre anchor puts the image's middle at 30,30: 30 - 4/2 = 28, so rows and
			// columns 28..31 turn red.
			g.drawImage(img, 30, 30, Graphics.HCENTER | Graphics.VCENTER);
			// a 2x1 image (green, black) turned clockwise: green on top
			Image two = Image.createImage(2, 1);
			// The pixels are written straight into mBitmap as fully opaque ARGB.
			two.mBitmap.setPixel(0, 0, 0xff00ff00);
			two.mBitmap.setPixel(1, 0, 0xff000000);
			// TRANS_ROT90 turns the 2x1 region into 1x2, anchored top-left at 40,40. Green lands
			// at 40,40 and black at 40,41, while 41,40 stays white.
			g.drawRegion(two, 0, 0, 2, 1, Sprite.TRANS_ROT90, 40, 40, Graphics.TOP | Graphics.LEFT);
		}

		protected void keyPressed(int keyCode) {
			mKeys.append(keyCode).append(' ');
		}
	}

	@Before
	public void setUp() {
		mMidlet = Robolectric.buildActivity(TestMidlet.class).setup().get();
		mDisplay = Display.getDisplay(mMidlet);
	}

	@Test
	public void paintsThroughGraphicsWithTranslateClipAnchorsAndTransforms() {
		TestCanvas c = new TestCanvas();
		// Lays the canvas out at exactly 50x50, so getWidth and getHeight inside paint return 50.
		c.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		c.layout(0, 0, 50, 50);
		// Services any pending repaint before the canvas is drawn onto the test bitmap.
		c.serviceRepaints();
		Bitmap b = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		c.draw(new android.graphics.Canvas(b));

		// The checks step along the diagonal across each edge: 9 and 15 lie just outside the blue
		// square, and 27 and 32 just outside the red image.
		assertEquals(0xffffffff, b.getPixel(9, 9));
		assertEquals(0xff0000ff, b.getPixel(10, 10));
		assertEquals(0xff0000ff, b.getPixel(14, 14));
		assertEquals(0xffffffff, b.getPixel(15, 15));
		assertEquals(0xffffffff, b.getPixel(27, 27));
		assertEquals(0xffff0000, b.getPixel(28, 28));
		assertEquals(0xffff0000, b.getPixel(31, 31));
		assertEquals(0xffffffff, b.getPixel(32, 32));
		assertEquals(0xff00ff00, b.getPixel(40, 40));
		assertEquals(0xff000000, b.getPixel(40, 41));
		assertEquals(0xffffffff, b.getPixel(41, 40));
	}

	@Test
	public void setCurrentMakesTheCanvasContentAndKeysReachIt() {
		TestCanvas c = new TestCanvas();
		mDisplay.setCurrent(c);
		// android.R.id.content is the Activity's content frame, and the canvas must be its first
		// child.
		ViewGroup content = mMidlet.findViewById(android.R.id.content);
		assertSame(c, content.getChildAt(0));
		assertSame(c, mDisplay.getCurrent());
		// once laid out, the shown canvas is painted without a draw pass of Android
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.mPaints > 0);

		// Each key is sent as a down event and an up event, but the expected string holds one code
		// per key, so only one event of each pair reaches keyPressed.
		int[] keys = { KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER,
				KeyEvent.KEYCODE_5 };
		for (int k : keys) {
			mMidlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
			mMidlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
		}
		// Menu gives -6, Back -7, D-pad centre -5, and digit 5 gives 53, the character code of
		// '5'.
		assertEquals("-6 -7 -5 53 ", c.mKeys.toString());
		// Back went to the canvas and did not end the Activity
		assertFalse(mMidlet.isFinishing());
	}

	@Test
	public void aDialogScreenIsClosedWhenACanvasReplacesIt() {
		Form f = new Form("Form");
		mDisplay.setCurrent(f);
		// The Form counts as showing, and replacing it with a canvas must dismiss it.
		assertTrue(f.isShowing());
		mDisplay.setCurrent(new TestCanvas());
		assertFalse(f.isShowing());
	}

	@Test
	public void callSeriallyRunsOnTheUiThread() throws Exception {
		final Thread[] ranOn = new Thread[1];
		// callSerially is called from this worker thread, not from the UI thread.
		Thread worker = new Thread() {
			public void run() {
				mDisplay.callSerially(new Runnable() {
					public void run() {
						ranOn[0] = Thread.currentThread();
					}
				});
			}
		};
		worker.start();
		// join ensures callSerially has returned before the looper is idled.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The Runnable must have recorded the main looper's thread, not the worker's.
		assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
	}
}
