/*
 * Fills a rectangle with a translucent ARGB color in one of three ways: through GraphicsEx alpha
 * support, by drawing a buffer of ARGB pixels with drawRGB, or as an opaque fill when transparency
 * is switched off for all instances. The pixel buffer and the edge images are kept in the instance
 * and reused between draws.
 */
package fendelor.gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import fendelor.apps.common.PhoneInfo;

public class TransparentRectangle
{
    public final static int AUTO_CONST_10 = -1742834389;
	private static boolean mUseTransparency = true;
	private static int BLOCK_HEIGHT = 8;
	private int[] mRgbaData;
	private boolean mHasAlpha;
	private int mColor = 0xd0ffffff;
	private boolean mUseFillRect;
	private int mX,mY,mWidth,mHeight;
	private Image mTopImg,mBottomImg;
	
	public static void setUseTransparency(boolean f)
	{
		mUseTransparency = f;
	}
	
	public TransparentRectangle(boolean useFillRect)
	{
		mUseFillRect = useFillRect;
	}
	
	public TransparentRectangle(boolean useFillRect,boolean hasAlpha)
	{
		mUseFillRect = useFillRect;
		mHasAlpha = hasAlpha;
	}
	
	public boolean contains(int x, int y) 
	{
		// Both edges are inclusive, so a point at mX+mWidth still counts as inside.
		return mX <= x && x <= mX+mWidth && mY <= y && y <= mY+mHeight;
	}
	
	public TransparentRectangle(int x,int y,int width,int height,boolean useFillRect)
	{
		this(useFillRect);
		if( PhoneInfo.getPhone().IsFlagSet(64) )
			mHasAlpha = true;
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;		
	}	
	
public void setColor(int c)
	{
		mColor = c;
	}
	
	private void requestUpdate(int color,int width,int height)
	{
		if(mRgbaData == null || mRgbaData.length != BLOCK_HEIGHT* width)
			mRgbaData = new int[BLOCK_HEIGHT * width];
		
		if( width != 0 && color != mRgbaData[0])
		{
			for(int i = 0; i < mRgbaData.length; i++)
				mRgbaData[i] = color;
		}
	}
	
	private void requestBorderImages(int color,int width,int height)
	{
		int rows = BLOCK_HEIGHT*2;
		if(mRgbaData == null || mRgbaData.length != width * rows)
			mRgbaData = new int[width * rows];
		
		if( color != mRgbaData[0])
		{
			int h,w;
			for( h = 0; h < BLOCK_HEIGHT; h++ )
			{
				for( w = 0; w < width; w++ )
					mRgbaData[width*h+w] = color;
			}

			// alpha increases towards opaque over the lower block
			int step = (0xff000000 - (color&0xff000000)) >>> 3;
			// With the default alpha 0xd0 the step is 0x05e00000, so the lower rows' alpha climbs
			// 0xd0, 0xd5 and so on up to 0xf9, blending into the opaque middle fill. The bottom
			// image is the same strip turned 180 degrees.
			int blockIndex = 0;
			int c;
			for( h = BLOCK_HEIGHT; h < rows; h++ )
			{
				c = color + (step * blockIndex & 0xff000000);
				for( w = 0; w < width; w++ )
					mRgbaData[width*h+w] = c;
			
				blockIndex++;				
			}
			mTopImg = Image.createRGBImage(mRgbaData, width,rows,true);
			mBottomImg = Image.createImage(mTopImg,0,0,width,rows,Sprite.TRANS_ROT180);
		}
		
	}
	
	public void draw(Graphics gr)
	{
		draw(gr,mX,mY,mWidth,mHeight);
	}
	
	public void draw(Graphics gr,int x,int y,int width,int height)
	{
		int col = gr.getColor();
		if(mHasAlpha)
		{	
			GraphicsEx.setAlphaColor(gr, mColor);
			
			gr.fillRect( x, y, width, height );
		}
		else if(mUseTransparency)
		{
			gr.setColor(mColor&0xffffff);
			// A rectangle starting above the top is drawn opaque and cut to its visible rows: y
			// -10 with height 30 fills 20 rows from 0.
			if( y < 0 )
			{
				int i = height + y;
				if( i > 0 )
				{
					gr.setColor(mColor&0xffffff);
					gr.fillRect( x, 0, width, i );
				}
				return;
			}		
		
			int h = height / BLOCK_HEIGHT;
			
			// The edge-image path needs at least five full strips, that is a height of 40 or more,
			// so the middle fill between the two 16-row images has a positive height.
			if( mUseFillRect && h > 4)
			{
				requestBorderImages(mColor,width,height);
				gr.drawImage(mTopImg, x, y,Graphics.LEFT|Graphics.TOP);
				gr.fillRect( x, y+ (2*BLOCK_HEIGHT), width, height -(4*BLOCK_HEIGHT) );
				gr.drawImage(mBottomImg, x, y+height-(2*BLOCK_HEIGHT),Graphics.LEFT|Graphics.TOP);
			}
			else
			{
				// The mask keeps only the top two alpha bits, so 0xd0 becomes 0xc0. The height is
				// drawn in 8-row strips plus a remainder; for example, 30 rows are drawn as three
				// strips and 6 rows.
				requestUpdate(mColor & 0xc0ffffff,width,height);
				int i=0;
				for(;i<h;i++)
					gr.drawRGB(mRgbaData, 0, width, x, y+(i*BLOCK_HEIGHT), width, BLOCK_HEIGHT, true);
				
				int h1 = height % BLOCK_HEIGHT;
				if(h1 != 0)
					gr.drawRGB(mRgbaData, 0, width, x, y+(i*BLOCK_HEIGHT), width, h1, true);
			}
		}
		else
		{
			mRgbaData = null;
			gr.setColor(mColor&0xffffff);
			gr.fillRect(x, y, width, height);
		}
		
		gr.setColor(col);
	}
}
