package fendelor.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.PhoneInfo;
import fendelor.gui.Animation;
import fendelor.gui.GraphicsEx;
import fendelor.gui.GraphicsImage;
import fendelor.gui.GuiMaster;
import fendelor.location.Compass;

/**
 * Symbols drawn over the map: position dots and pointers, the scroll cross, the compass arrow,
 * and the rotation animation. Sizes follow the map symbol size mode given to init.
 */
public class MapSymbols
{
	public static final int COLOR_BLUE = 0xA02040F0;
	public static final int POINTER_COLOR = 0x102080;

	public static int PEN = 2;
	/** radius of the blue dot */
	public static int RP = 5;
	public static int CIRCLE_SIZE = 8;
	public static int TRACK_PEN_SIZE = GuiMaster.TRACK_PEN_SIZE;

	/** the arrays of GuiMaster, so a colour changed there is drawn here */
	public static int[] TRACE_COLOR_REFERENCE = GuiMaster.TRACE_COLOR_REFERENCE;
	public static int[] TRACK_COLOR_REFERENCE = GuiMaster.TRACK_COLOR_REFERENCE;

	public static Image POINT_RED;
	public static Image POINT_BLUE;

	public static Pointer POINTER;
	public static NavPointer POINTER_NAV;

	public static RotationCross ROT_CROSS = new RotationCross();

	private static int mScale = -1;
	private static int mPointSize;

	public static void initStatic()
	{
		mScale = -1;
		POINT_RED = null;
		POINT_BLUE = null;
		POINTER = null;
		POINTER_NAV = null;
		ROT_CROSS = new RotationCross();
	}

	/**
	 * @param size one of PhoneInfo.MAP_SYMBOLS_SIZE_MODE_*
	 */
	public static void init(int size)
	{
		if (size == mScale && POINT_RED != null)
			return;
		mScale = size;
		int f;
		switch (size)
		{
			case PhoneInfo.MAP_SYMBOLS_SIZE_MODE_LARGE:
				f = 3;
				break;
			case PhoneInfo.MAP_SYMBOLS_SIZE_MODE_VERY_LARGE:
				f = 4;
				break;
			default:
				f = 2;
				break;
		}
		PEN = f;
		RP = f * 3;
		CIRCLE_SIZE = f * 4;
		TRACK_PEN_SIZE = GuiMaster.TRACK_PEN_SIZE * f / 2;
		mPointSize = f * 6;
		POINT_RED = createPoint(0xFFE02020);
		POINT_BLUE = createPoint(0xFF2040F0);
		POINTER = new Pointer(f * 5);
		POINTER_NAV = new NavPointer(f * 7);
	}

	public static int getPointSize()
	{
		return mPointSize;
	}

	private static Image createPoint(int color)
	{
		Image img = GraphicsImage.createImage(mPointSize, mPointSize, true);
		Graphics g = img.getGraphics();
		GraphicsEx.setAntiAlias(g, true);
		g.setColor(0xFFFFFF);
		g.fillArc(0, 0, mPointSize, mPointSize, 0, 360);
		g.setColor(color);
		g.fillArc(PEN, PEN, mPointSize - 2 * PEN, mPointSize - 2 * PEN, 0, 360);
		return img;
	}

	/**
	 * Blue dot with a white ring.
	 */
	public static void drawBlueDot(Graphics g, int x, int y)
	{
		int c = g.getColor();
		int r = RP + PEN;
		g.setColor(0xFFFFFF);
		g.fillArc(x - r, y - r, r << 1, r << 1, 0, 360);
		g.setColor(COLOR_BLUE | 0xFF000000);
		g.fillArc(x - RP, y - RP, RP << 1, RP << 1, 0, 360);
		g.setColor(c);
	}

	/**
	 * The scroll cross at the map centre; the arm in the direction of key (1 up, 2 left, 5
	 * right, 6 down) is drawn longer. Type 2 draws a larger cross.
	 */
	public static void drawCross(Graphics g, int x, int y, int key, int type)
	{
		int c = g.getColor();
		int l = RP * 2 * type;
		int o = RP;
		g.setColor(POINTER_COLOR);
		int pen = GraphicsEx.setPenSize(g, PEN);
		g.drawLine(x, y - o, x, y - l - (key == 1 ? l : 0));
		g.drawLine(x - o, y, x - l - (key == 2 ? l : 0), y);
		g.drawLine(x + o, y, x + l + (key == 5 ? l : 0), y);
		g.drawLine(x, y + o, x, y + l + (key == 6 ? l : 0));
		GraphicsEx.setPenSize(g, pen);
		g.setColor(c);
	}

	/**
	 * A ring in the current colour, marking the current track point.
	 */
	public static void drawKringel(Graphics g, int x, int y)
	{
		int r = RP * 2;
		int pen = GraphicsEx.setPenSize(g, PEN);
		g.drawArc(x - r, y - r, r << 1, r << 1, 0, 360);
		GraphicsEx.setPenSize(g, pen);
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int pen)
	{
		GraphicsEx.drawLine(g, x1, y1, x2, y2, pen);
	}

	/**
	 * Rotates the point (px,py) by angle degrees clockwise (0 = north = up) and moves it to
	 * (x,y).
	 */
	private static void rotate(int[] out, int i, double px, double py, int x, int y, double angle)
	{
		double a = Math.toRadians(angle);
		double s = Math.sin(a);
		double c = Math.cos(a);
		out[i] = x + (int) Math.round(px * c - py * s);
		out[i + 1] = y + (int) Math.round(px * s + py * c);
	}

	/**
	 * A triangle given around a centre pointing north, drawn rotated: the base runs from x1 to
	 * x2 at d + y1 from the centre, the tip lies at x offset a and d + h + t from the centre.
	 */
	public static class TriangleWithBorder
	{
		private int[] mPoints;
		private int[] mXY = new int[6];

		public TriangleWithBorder(int d, int a, int x1, int y1, int x2, int h, int t)
		{
			mPoints = new int[] { x1, -(d + y1), x2, -(d + y1), a, -(d + h + t) };
		}

		public void draw(Graphics g, int x, int y, double ori, int fill, int border)
		{
			for (int i = 0; i < 6; i += 2)
				rotate(mXY, i, mPoints[i], mPoints[i + 1], x, y, ori);
			int c = g.getColor();
			g.setColor(fill);
			g.fillTriangle(mXY[0], mXY[1], mXY[2], mXY[3], mXY[4], mXY[5]);
			g.setColor(border);
			int pen = GraphicsEx.setPenSize(g, PEN);
			g.drawLine(mXY[0], mXY[1], mXY[2], mXY[3]);
			g.drawLine(mXY[2], mXY[3], mXY[4], mXY[5]);
			g.drawLine(mXY[4], mXY[5], mXY[0], mXY[1]);
			GraphicsEx.setPenSize(g, pen);
			g.setColor(c);
		}
	}

	/**
	 * Direction arrow around a position.
	 */
	public static class Pointer
	{
		protected int mSize;
		protected TriangleWithBorder mArrow;

		public Pointer(int size)
		{
			mSize = size;
			mArrow = new TriangleWithBorder(0, 0, -size / 2, -size / 2, size / 2, size + size / 2, 0);
		}

		/**
		 * Half the size of the pointer: the gap the reticle lines leave around it.
		 */
		public int getXOffset()
		{
			return mSize;
		}

		public void draw(Graphics g, int x, int y, int angle)
		{
			mArrow.draw(g, x, y, angle, COLOR_BLUE, POINTER_COLOR);
		}
	}

	/**
	 * The navigation arrow of the own position; a negative angle (no course) draws a dot.
	 */
	public static class NavPointer extends Pointer
	{
		public NavPointer(int size)
		{
			super(size);
		}

		/**
		 * @param color fill colour (RGB); 0 uses the default blue
		 */
		public void draw(Graphics g, int x, int y, int angle, boolean border, int color)
		{
			int fill = color == 0 ? COLOR_BLUE : (0xE0000000 | (color & 0xFFFFFF));
			if (angle < 0)
			{
				drawBlueDot(g, x, y);
				return;
			}
			mArrow.draw(g, x, y, angle, fill, border ? 0xFFFFFF : fill);
		}
	}

	/**
	 * Turns a cross from one map orientation to another, then applies the new orientation to
	 * the map.
	 */
	public static class RotationCross extends Animation
	{
		private int mFrom, mTo, mToOri;
		private MapBase mMap;

		public RotationCross()
		{
			// a border of 1 makes the clip differ from the screen, so the layers are painted under
			// every frame
			super(0, 0, 0, 0, 1, 40, 400, MODE_DURATION_MILLISECONDS, true);
		}

		public void init(int from_ori, int to_ori, MapBase map)
		{
			mFrom = angle(from_ori);
			mTo = angle(to_ori);
			// the short way round
			if (mTo - mFrom > 180)
				mTo -= 360;
			else if (mFrom - mTo > 180)
				mTo += 360;
			mMap = map;
			mWidth = MapComponentAdapter.mWidth;
			mHeight = MapComponentAdapter.mHeight;
			mToOri = to_ori;
			mOnce = false;
			mStopRendering = false;
			mAlive = true;
			setDuration(400, MODE_DURATION_MILLISECONDS);
		}

		private static int angle(int ori)
		{
			switch (ori)
			{
				case 3:
					return 180;
				case 5:
					return 90;
				case 6:
					return 270;
				default:
					return 0;
			}
		}

		public void draw(Graphics g) throws Exception
		{
			if (g == null)
				return;
			int a = mFrom + (int) ((mTo - mFrom) * getProgress());
			int x = mWidth / 2;
			int y = mHeight / 2;
			int l = Math.min(mWidth, mHeight) / 4;
			int[] p = new int[4];
			int c = g.getColor();
			g.setColor(POINTER_COLOR);
			int pen = GraphicsEx.setPenSize(g, PEN);
			for (int i = 0; i < 360; i += 90)
			{
				rotate(p, 0, 0, -RP, x, y, a + i);
				rotate(p, 2, 0, -l, x, y, a + i);
				g.drawLine(p[0], p[1], p[2], p[3]);
			}
			GraphicsEx.setPenSize(g, pen);
			g.setColor(c);
		}

		public Runnable release()
		{
			if (mMap != null)
			{
				Compass.setOrientation(mToOri);
				mMap.update();
				mMap = null;
			}
			return super.release();
		}
	}
}
