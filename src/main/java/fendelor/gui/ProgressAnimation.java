/*
 * An Animation that draws a rounded panel with a block sliding back and forth, optional text and,
 * when cancelable, a lower "Abbrechen" button. Each draw call moves the block 6 px and reverses it
 * at the panel edges. Key code 8 cancels: it sets mCanceled and HttpConnectionEx.mBreak, plays an
 * info sound and asks GuiMaster to stop the progress animation.
 */
package fendelor.gui;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;

import fendelor.io.HttpConnectionEx;

/**
 * A prograssbar that displays an animation while
 * some operation is in progress.
 */
public class ProgressAnimation extends Animation
{
	/**
	 * Evaluated once per instance, when it is constructed.
	 */
	private boolean mNeedBg=!GuiMaster.getInstance().mLayerCanvas.hasBg();
	boolean mCancelable;
	boolean mCanceled;
	private ProgressAnimation(int xTmp,int yTmp,int wTmp,int hTmp)
	{
		// x is taken as the panel's centre: the left edge is x - w/2.
		super(xTmp-wTmp/2, yTmp-wTmp/8, wTmp, hTmp, 100, 1000000, 1, true);
	
		mAlive=true;
		mHasFg=false;
	}
	
	public ProgressAnimation(int xTmp,int yTmp,int wTmp,boolean cancelable)
	{
		// The width grows so it is at least mTxtW+24; for example with mTxtW=80 and w=90, 66 is
		// not above 80, so the width becomes 104. The height is half or a quarter of the w passed
		// in.
		this(xTmp, yTmp, (wTmp-24)>mTxtW?wTmp:mTxtW+24, cancelable?wTmp/2:wTmp/4);
		mCancelable=cancelable;
		int tH=GuiMaster.FONT_MEDIUM.getHeight();
		// Centres the text vertically in the upper half when cancelable, otherwise in the whole
		// panel.
		mTxtY=mCancelable?(mHeight/2-tH)/2:(mHeight-tH)/2;
	}

	boolean mInc;
	int mP;
	
	protected boolean needBg(Graphics c) 
	{
		return mNeedBg;		
	}
	
	String mTxt;
	int mTxtY;
	static final String CANCEL="Abbrechen";
	/**
	 * Computed at class initialisation from FONT_MEDIUM, with 6 px of padding.
	 */
	static final int mTxtW=GuiMaster.FONT_MEDIUM.stringWidth(CANCEL)+6;
	
	public void setText(String txt) 
	{
		mTxt=txt;
	}

	public void draw(Graphics c) throws Exception 
	{
		if(mNeedBg)
			super.draw(c);
		
		if(GuiMaster.ALPHA_SUPPORT)//grey
		{
			GraphicsEx.setAlphaColor(c,0xA0D0D0D0);
		}
		else
			c.setColor(0xD0D0D0);
		
		c.fillRoundRect(mX, mY, mWidth,mHeight, 7, 7);
		
		if(GuiMaster.ALPHA_SUPPORT)//white
		{
			GraphicsEx.setAlphaColor(c,0xA0000000+0xFFFFFF);
		}
		else
			c.setColor(0xFFFFFF);
		
		c.fillRoundRect(mX+2, mY+2, mWidth-4,mHeight-4, 7, 7);

		// The square block's size: half the height when cancelable, otherwise the full height.
		int yTmp=mCancelable?(mHeight/2):mHeight;
		
		// Example: a 100x25 non-cancelable panel reverses at mP>=75 and at mP<=0; with 6 px steps,
		// mP can pass these limits by a few pixels.
		if(mP>=mWidth-yTmp)
			mInc=false;
		else if(mP<=0)
			mInc=true;
		
		c.setFont(GuiMaster.FONT_MEDIUM);
		mP=mInc?mP+6:mP-6;
		
		if(mCancelable)
		{
			c.setColor(0xD0D0D0);

			int wDiff=mWidth-mTxtW;
			// The button is inset so it is mTxtW wide, or fills the full width when the panel is
			// not more than 1 px wider than that.
			wDiff=wDiff>1?wDiff:0;
			
			c.fillRoundRect(mX+wDiff/2, mY+yTmp, mWidth-wDiff, yTmp-4, 7, 7);

			GraphicsEx.setPenSize(c, 2);
			
			c.setColor(0xe0e0e0);

			c.drawRoundRect(mX+wDiff/2, mY+yTmp, mWidth-wDiff, yTmp-4, 7, 7);
			GraphicsEx.setPenSize(c, 1);
			
			//Cancel
			c.setColor(0x0686FF);
			c.drawString(CANCEL, mX+mWidth/2, mY+yTmp+mTxtY-1, Graphics.TOP|Graphics.HCENTER);
			
			//cursor
			c.fillRect(mX+mP+2, mY+2, yTmp-4, yTmp-4);

			// Once the default label is set, it stays in mTxt for later frames.
			if(mTxt==null)
				mTxt="Laden...";
			
			//text
			c.drawString(mTxt, mX+mWidth/2, mY+mTxtY, Graphics.TOP|Graphics.HCENTER);
			
		}
		else
		{
			c.setColor(0x0686FF);
			c.fillRect(mX+mP+2, mY+2, mHeight-4, mHeight-4);
		}
		
		if(mTxt!=null)
		{
			c.setColor(0x808080);
			c.drawString(mTxt, mX+mWidth/2, mY+mTxtY, Graphics.TOP|Graphics.HCENTER);

		}
	}
	

	public boolean isCanceled()
	{
		return mCanceled;
	}
	
	protected boolean keyCodePressed(int keyCode) 
	{
		switch (keyCode)
		{
			// Only key code 8 is handled and returns true; every other key returns false.
			case 8:
			{
				mCanceled=true;
				HttpConnectionEx.mBreak=true;
				GuiMaster.soundInfo(AlertType.INFO,false);
				GuiMaster.startProgressAnimation(false);
				break;
			}
			default:
				return false;
		}
		return true;
	}

}
