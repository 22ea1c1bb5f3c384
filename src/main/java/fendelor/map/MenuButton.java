package fendelor.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.util.Icons;

/**
 * The button in the lower left corner that opens the main menu.
 */
public class MenuButton
{
	private static final String ICON = "menu.png";

	/** offset of the button from the bottom edge (negative: the button's height) */
	public int mYOff;

	private GuiLayer mLayer;
	private int mX, mY, mWidth, mHeight;

	public MenuButton(GuiLayer layer)
	{
		mLayer = layer;
	}

	public void initSize(int w, int h)
	{
		Image img = Icons.getIcon(ICON);
		mWidth = img.getWidth();
		mHeight = img.getHeight();
		mX = 2;
		mY = h - mHeight - 2;
		mYOff = -(mHeight + 2);
	}

	public void draw(Graphics g)
	{
		if (mHeight == 0)
			initSize(mLayer.getWidth(), mLayer.getHeight());
		g.drawImage(Icons.getIcon(ICON), mX, mY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The touch area reaches a third of the button size beyond it.
	 */
	public boolean contains(int x, int y)
	{
		int o = mHeight / 3;
		return x >= mX - o && x <= mX + mWidth + o && y >= mY - o && y <= mY + mHeight + o;
	}
}
