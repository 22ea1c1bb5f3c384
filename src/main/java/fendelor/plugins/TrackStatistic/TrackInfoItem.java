/*
 * A touchable row that draws a small label on the left, one or two lines, and a value to its
 * right. setupItem splits the label, sizes the row and then calls setValue, which picks a value
 * font that fits the remaining width. pointerPressed and pointerReleased track a pressed flag that
 * draw uses for the highlight colour, and a release inside the item calls ItemClicked. The label
 * font is static and shared by all instances, while the value font belongs to each item.
 */
package fendelor.plugins.TrackStatistic;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import fendelor.gui.GuiMaster;
import fendelor.gui.WmRenderObject;

class TrackInfoItem extends WmRenderObject
{
	static final int BORDER = 3;
	static final int LABEL_VALUE_DISTANCE = 5;
	
	/**
	 * Shared by every item, so changing it affects all rows.
	 */
	static Font mLabelFont = GuiMaster.FONT_SMALL;
		
	protected String mLabel;
	protected String mLabelLine2;
	public int mLabelWidth;

	protected String mValue;
	/**
	 * setValue only steps this font down toward smaller sizes, so a later, shorter value keeps the
	 * smaller font.
	 */
	Font mValueFont = GuiMaster.FONT_LARGE_BOLD;
	
	protected boolean mStatePressed = false; 
	
	public TrackInfoItem() { }
	
	protected void ItemClicked(int x, int y) { } // overridden by subclasses
	
	/**
	 * Steps one size down the fixed sequence large bold, large, medium bold, medium, small bold,
	 * small; any font not in the first four steps maps to small.
	 */
	private Font getNextSmallerFont(Font curFont)
	{              
		return ((curFont == GuiMaster.FONT_LARGE_BOLD)?GuiMaster.FONT_LARGE :
				(curFont == GuiMaster.FONT_LARGE)?GuiMaster.FONT_MEDIUM_BOLD :
				(curFont == GuiMaster.FONT_MEDIUM_BOLD)?GuiMaster.FONT_MEDIUM :
				(curFont == GuiMaster.FONT_MEDIUM)?GuiMaster.FONT_SMALL_BOLD :
				GuiMaster.FONT_SMALL);
	}
	
	/**
	 * Only sets the pressed highlight; the click itself fires on release.
	 */
	public boolean 
	pointerPressed(int x, int y)
	{
		if (contains(x, y))
		{
			mStatePressed = true;
			return true;
		}
		else
		{
			mStatePressed = false;
			return false;
		}
	}
	
	/**
	 * The pressed flag is cleared before the hit test, so a release outside the item removes the
	 * highlight without clicking.
	 */
	public boolean
	pointerReleased(int x, int y)
	{
		mStatePressed = false;
		if (contains(x, y))
		{
			ItemClicked(x,y);
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	/**
	 * The value starts after the label width, the border and the label gap, and it needs 2 extra
	 * pixels to its end. If it would pass the item's right edge, the font shrinks one step and the
	 * check repeats.
	 */
	public void 
	setValue(String val)
	{
		mValue = val;

		// check size
		int cnt = 0;
		while (true)
		{
			int px = mX + mLabelWidth + BORDER + LABEL_VALUE_DISTANCE;
			int px_end = px + mValueFont.stringWidth(mValue) + 2;
			
			if (px_end <= (mX+mWidth))
				break;
		
			mValueFont = getNextSmallerFont(mValueFont);
			// The loop stops on reaching the smallest font even if the text still does not fit.
			if (mValueFont == GuiMaster.FONT_SMALL)
				break;
			
			
			cnt++;
			// A bound on the number of passes; the font chain has only five steps, so this is a
			// backstop.
			if (cnt > 6) break;
		}
	}
	
	public void
	setupItem(int width, String label, String value)
	{
		mLabel = label;
		// BORDER*1.7 is truncated to 5, so the row is the value font's baseline plus 11. This
		// height uses the font in place before setValue shrinks it.
		mHeight = mValueFont.getBaselinePosition()+(int)(BORDER*1.7)+BORDER*2;
		mWidth = width;
		mLabelWidth = 0;
		
		int heightLabel = mLabelFont.getHeight()+BORDER*2;
		
		if (mLabel != null)
		{
			// A newline in the label splits it into two lines drawn under each other, and the
			// label height grows by one font height.
			int line_break = mLabel.indexOf('\n');
			
			if (line_break >= 0)
			{
				mLabel = label.substring(0, line_break);
				mLabelLine2 = label.substring(line_break+1);
				heightLabel += mLabelFont.getHeight();
			}
		
			mLabelWidth = mLabelFont.stringWidth(mLabel);
			if (mLabelLine2 != null)
			{
				int w = mLabelFont.stringWidth(mLabelLine2);
				if (w > mLabelWidth)
					mLabelWidth = w;
			}
				
			// The row takes whichever is taller, the value or the label block.
			if (heightLabel > mHeight)
				mHeight = heightLabel;
		}
		
		setValue(value);
	}
	

	@Override
	public void 
	draw(int x, int y, Graphics g) throws Exception
	{
		final int absX = x+mX;
		final int absY = y+mY;
		
		if (mStatePressed)
		{
			g.setColor(GuiMaster.MENU_COLOR_BRIGHT);		
		}
		else
		{
			g.setColor(0xe0ffffff);
		}
		g.fillRect(absX, absY, mWidth, mHeight);

		g.setColor(0x505050);
		if (mLabel != null)
		{
			g.setFont(mLabelFont);
			g.drawString(mLabel,  absX+BORDER, absY + BORDER, Graphics.LEFT|Graphics.TOP);
			
			if (mLabelLine2 != null)
				g.drawString(mLabelLine2,  absX+BORDER, absY + mLabelFont.getBaselinePosition() + BORDER, Graphics.LEFT|Graphics.TOP);
		}
		
		
		g.setColor(0x000000);
		g.setFont(mValueFont);
		// Without a label the value starts at the left border.
		if (mLabel != null)
		{
			g.drawString(mValue, mLabelWidth+absX+BORDER+LABEL_VALUE_DISTANCE, absY + BORDER, Graphics.LEFT|Graphics.TOP);
		}
		else
		{
			g.drawString(mValue,  absX+BORDER, absY + BORDER, Graphics.LEFT|Graphics.TOP);
		}
		
	}
	
	@Override
	public int 
	keyAction(int key)
	{
		return -1; // none handled
	}
}
