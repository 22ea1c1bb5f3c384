/*
 * Android backlight variant that sends a fixed flashBacklight level directly instead of using the
 * base class's repeating timers.
 */
package fendelor.util;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class AndroidBackLight extends BackLight
{
	private int mLevel = 1;
	
	public AndroidBackLight()
	{
	}
	
	public AndroidBackLight(Display d)
	{
		super(d);
	}
	
	public int getLevel()
	{
		return mLevel;
	}
	
	public void setLevel(int level)
	{
		// Levels above 50 map to 2, anything else to 1; 51 gives 2, 50 gives 1.
		mLevel = level > 50? 2 : 1;
	}
	
	public void light()
	{
		mDisplay.flashBacklight(mLevel);
	}
	
	public void setAlphaColor(Graphics g, int c)
	{
		g.setColor(c);
	}
	
	public void noLight()
	{
		mDisplay.flashBacklight(0);
	}
}
