/*
 * A TrackInfoItem drawn as a rounded two-tone button with white centred text, whose release inside
 * the item calls the subclass's buttonClicked.
 */
package fendelor.plugins.TrackStatistic;

import javax.microedition.lcdui.Graphics;

abstract class TrackInfoItemButton extends TrackInfoItem
{
	protected abstract void buttonClicked();
	

	public TrackInfoItemButton()
	{ }
	
	protected void
	ItemClicked(int x, int y)
	{
		buttonClicked();
	}
	

	@Override
	public void 
	draw(int x, int y, Graphics g) throws Exception
	{
		// When pressed, the button is inset by two borders on each side horizontally and one
		// vertically, so it appears to sink.
		int borderX = BORDER;
		int borderY = 0;
		
		if (mStatePressed)
		{
			borderX = BORDER+BORDER;
			borderY = BORDER;
		}
		
		
		int absX = x+mX;
		int absY = y+mY;
		
		g.setFont(mValueFont);
		drawButton(g, absX+borderX, absY+borderY, mWidth - borderX*2, mHeight - borderY*2);
		
	
		g.setColor(0xffffff); 
		g.drawString(mValue, mWidth/2+absX, absY + BORDER,  Graphics.TOP | Graphics.HCENTER);		
	}

	public static
	void drawButton(Graphics gr, int x, int y, int width, int height)
	{
		// Example with height 30: the radius is 10, the upper light part is 25 tall from y, the
		// lower dark part covers 15 to 30, and the fillRect covers 15 to 25. That hides the lower
		// part's rounded top corners so the two colours meet in a straight line.
		int cornerRadius = height/3;
		
		gr.setColor(0x376c9d);
		gr.fillRoundRect(x, y, width, (height/2)+cornerRadius, cornerRadius, cornerRadius);
		
		gr.setColor(0x2d5982);
		gr.fillRoundRect(x, y+height/2, width, height/2, cornerRadius, cornerRadius);
		gr.fillRect(x, (height/2)+y, width, cornerRadius );
		
		
		
	}

}
