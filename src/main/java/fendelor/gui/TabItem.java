/*
 * Draws a one-line tab bar as a custom form item that shows only the selected tab's label. The tab
 * is switched by left/right traversal or by taps on the outer thirds of the item. Labels and ids
 * are kept in fixed-size arrays; each change repaints at once, then run is scheduled to report the
 * selected id through fireSelectedId. mItem lets another Item, such as a StringItem, stand in for
 * this one, and commands, the listener and the selected label then go to it.
 */
package fendelor.gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import fendelor.util.Executor;
import fendelor.util.Icons;

public class TabItem extends CustomItem implements Runnable
{

	int mCmdCount;
	int mTabCount;
	int mSelectedTab;
	String[] mTabs;
	int[] mIds;
	boolean runUI=false;
	Font mFont;
	int mW,mH,mOffset;
	int mMaxLengthTap;
	boolean first=true;
	/**
	 * Shared by all instances: once invalidate throws, no tab bar calls it again.
	 */
	private static boolean mSupportInvalidate=true;
	public Item mItem=this;

	public TabItem(int h,int w, int offset, int size)
	{
		super(null);
		mH = GuiMaster.FONT_LARGE.getHeight();
		mH = mH > h ? mH +4 : h;
		
		mW = w;
		mItem.setPreferredSize(mW,mH);
		mOffset = offset;
		mTabs = new String[size];
		mIds = new int[size];
	}
	
	public void add(String str)
	{
		add(str,0);
	}
	
	/**
	 * Adding past the array size wraps and overwrites the oldest slot while mTabCount keeps
	 * counting. The font is shrunk until the label fits two thirds of the width. With mW 240 the
	 * limit is 160, so a label 170 wide in the large font drops to medium, then to small if still
	 * too wide, and the height becomes that font's height plus 4.
	 */
	public void add(String str,int id)
	{
		int i = mTabCount % mTabs.length; 
		mTabs[i] = str;
		mIds[i] = id;
		mTabCount++;
		
		if(mFont != GuiMaster.FONT_SMALL)
		{
			if(mFont==null)
				mFont = mItem == this ? GuiMaster.FONT_LARGE : GuiMaster.FONT_LARGE_UNDERLINED;
			
			int w = mFont.stringWidth(str);
			int min = mW/3*2;
			if(w > min)
			{
				if(mFont==GuiMaster.FONT_LARGE || mFont==GuiMaster.FONT_LARGE_UNDERLINED)
				{
					mFont = mItem == this ? GuiMaster.FONT_MEDIUM : GuiMaster.FONT_MEDIUM_UNDERLINED;
					w = mFont.stringWidth(str);
				}
				if(w > min && (mFont == GuiMaster.FONT_MEDIUM || mFont == GuiMaster.FONT_MEDIUM_UNDERLINED))
					mFont = mItem == this ? GuiMaster.FONT_SMALL: GuiMaster.FONT_SMALL_UNDERLINED;
				
				mH = mFont.getHeight() + 4;
			}	
		}
		
		if( mTabs[mMaxLengthTap].length() < str.length() )
			mMaxLengthTap = i;
	}
	
	public void initPreferredSize()
	{
		if(mItem.getPreferredHeight() != mH)
			mItem.setPreferredSize(mW, mH);
	}
	
	public int size()
	{
		return mTabCount;
	}
	
	public int cmdSize()
	{
		return mCmdCount;
	}
	
	public int setSelectedTab(int index)
	{
		// Negative indexes clamp to 0, while indexes past the end wrap. With 3 tabs, 3 becomes 0,
		// so stepping right from the last tab returns to the first, but stepping left from the
		// first stays there.
		mSelectedTab = (index>0) ? index % Math.min(mTabCount, mTabs.length) : 0;
		if(mItem == this)
		{
			if(mSupportInvalidate)
			{
				try {
					invalidate();
				} catch (Exception e) {
					mSupportInvalidate = false;
				}
			}
			repaint();
		}
		else if(mItem instanceof StringItem)
		{
			StringItem it = (StringItem) mItem;
			it.setFont(mFont);
			it.setText(mTabs[mSelectedTab]);
		}
		return mSelectedTab;
	}
	
	public void setSelectedTabId(int id)
	{
		for(int i=0;i<mIds.length;i++)
			if(mIds[i]==id)
				setSelectedTab(i);
	}

	
	public int getSelectedTab()
	{
		return mSelectedTab;
	}
		
	public void fireSelectedId(int id)
	{
	}
	
	/**
	 * Runs twice per change. The first pass only sets runUI and queues itself through
	 * GuiMaster.callSerially; the second clears the flag and calls fireSelectedId from that serial
	 * call. Both passes hold the GuiMaster lock.
	 */
	public void run() 
	{
		synchronized(GuiMaster.This)
		{
			if(runUI)
			{
				runUI = false;
				if( mSelectedTab < mIds.length )
					fireSelectedId( mIds[mSelectedTab] );
			}
			else
			{
				runUI = true;
				GuiMaster.callSerially(this);			
			}
		}
	}
	
	protected void keyPressed(int keyCode)
	{
	}
	
	protected void pointerPressed(int x, int y)
	{
		synchronized(GuiMaster.This)
		{
			// Taps on the right third go to the next tab and taps on the left third go to the
			// previous one; the middle is ignored. With mW 240 that means x above 160 or below 80.
			if( x > mW /3*2)
			{
				setSelectedTab(++mSelectedTab);
				Executor.exec(this, 0,1000);
			}
			else if( x < mW /3)
			{
				setSelectedTab(--mSelectedTab);
				Executor.exec(this, 0,1000);
			}
		}
	}
	
	protected void traverseOut() 
	{
		first = true;
	}
	protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) 
	{
		// The first traverse after entering only takes focus without changing the tab, and
		// traverseOut rearms this. Up and down return false so focus moves on.
		if( first )
		{
			first = false;
			return true;
		}
		
		if( dir == Canvas.LEFT || dir == Canvas.RIGHT )
		{
			if( dir == Canvas.LEFT )
				setSelectedTab(--mSelectedTab);
			else if( dir == Canvas.RIGHT )
				setSelectedTab(++mSelectedTab);
			
			Executor.exec(this, 0,1000);
			return true; 
		}
		else 
		{
			return false;
		}	
	}
	protected int getMinContentHeight()
	{
		return mH;
	}
	protected int getMinContentWidth()
	{
		return mW;
	}
	protected int getPrefContentHeight(int width)
	{
		return getMinContentHeight();
	}
	protected int getPrefContentWidth(int height)
	{
		return getMinContentWidth();
	}
	
	public void setItemCommandListener(ItemCommandListener l)
	{
		if(mItem == this)
			super.setItemCommandListener(l);
		else
			mItem.setItemCommandListener(l);
	}
	
	public void addCommand(Command cmd)
	{
		if(mItem == this)
			super.addCommand(cmd);
		else
			mItem.addCommand(cmd);
		mCmdCount++;
	}
	
	protected void paint(Graphics g, int width, int height) 
	{
		if(mTabCount == 0)
			return;
		if(mW != width)
			mW = width;
		Image img = Icons.getIcon("dot.png");
		Font f = g.getFont();
		g.setFont(mFont);
		int textWidth = g.getFont().stringWidth(mTabs[mMaxLengthTap]) + img.getWidth();
		int textHeight = g.getFont().getHeight();
		int mColor_f = GuiMaster.This.mDefaultDisplay.mDisplay.getColor(1);
		int mColor_b = GuiMaster.This.mDefaultDisplay.mDisplay.getColor(2);
		if(mColor_f == mColor_b)
		{
			mColor_f = g.getColor();
			if(mColor_f == mColor_b)
			{
				mColor_f = 0xffffff;
				mColor_b = 0x0;
			}
		}
		g.setColor(mColor_b);
		g.fillRoundRect(0,0,width,height,9,9);
		g.fillRect(0,10,width,height-10);
		// dann linke Linie, oben
		g.setColor(mColor_f);
		// The loop runs one pass more than there are tabs, and d spreads the width left after the
		// widest label over those passes. For example, width 240, text width 100 and 3 tabs give d
		// 35. The selected tab gets d plus the text width, and tabs before it get narrow outlines
		// of width d.
		int t = mTabCount +1;
		int h = height-2*mOffset;
		int i = width-2*mOffset;
		int y = mOffset;
		int xd = mOffset;
		int d = (width-textWidth)/t;
		for(int tabIndex = 0;tabIndex<t;tabIndex++)
		{
			if(tabIndex < mSelectedTab )
			{		
					g.drawArc(xd,y+3,9,9,90,90);
					g.drawLine(xd,y+3+5,xd,h);
					g.drawLine(xd+5,y+3,xd+d-1,y+3);
					xd += d;
			}
			else if(tabIndex == mSelectedTab)
			{
				int d2 = textWidth+d;
				xd += 1;
				g.drawImage(img,xd+3,(mH-img.getHeight())/2,Graphics.LEFT|Graphics.TOP);
				g.drawLine(xd,y+5,xd,h);
				g.drawLine(0,h,xd,h);
				g.drawArc(xd,y,9,9,90,90);
				g.drawLine(xd+5,y,xd+d2-5,y);
				g.drawString(mTabs[tabIndex],xd+img.getWidth()+4,(mH - textHeight)/2,Graphics.LEFT|Graphics.TOP);
				xd += d2;
				g.drawArc(xd-9,y,9,9,0,90);
				g.drawLine(xd,y+5,xd,h);				
				g.drawLine(xd,h,width-2,h);
			}
			else if(mTabCount-1 > mSelectedTab)
			{
					if(tabIndex == mSelectedTab+1)
					{
						if(tabIndex < t)
							g.drawLine(xd+2,y+3,xd+d-5,y+3);
					}
					else
					{
						g.drawArc(xd-9,y+3,9,9,0,90);
						g.drawLine(xd,y+3+5,xd,h);
						if(tabIndex < t-1)
							g.drawLine(xd+1,y+3,xd+d-5,y+3);
					}
					xd += d;
			}
		}
		g.setFont(f);		
	}	
}
