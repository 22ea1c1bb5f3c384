/*
 * Map overlay where the user picks a download rectangle by tapping. The first tap sets one corner
 * and the second sets the other and checks the area. Later taps move whichever corner is nearer. A
 * tap is a press and release within 6 pixels with no larger drag in between. The area is drawn
 * translucent, red when too big, with round handles on the corners.
 */
package fendelor.map;

import javax.microedition.lcdui.Graphics;

import fendelor.gui.GraphicsEx;
import fendelor.gui.GuiMaster;
import fendelor.location.Coordinate;
import fendelor.util.MathUtil;

public class MapRectangle extends MapComponentAdapter
{
	private Coordinate	mFirstCoor;
	private Coordinate	mSecondCoor;
	
	/**
	 * True when MapUtil.getArea of the two corners exceeds 50 * 50.
	 */
	private boolean		mAreaToBig;
	
	private int			mPointerX;
	private int			mPointerY;
	private boolean		mHasEvent;
	
	/**
	 * 0 = no corner yet, 1 = first corner set, 2 = both set; disabling resets it to 0.
	 */
	private int	mState;
	
	public MapRectangle()
	{		
	}
	
	public String getTxt()
	{
		return null;
	}
	
	public void initAnchor()
	{		
	}
	
	public int keyAction(int key, int key_code)
	{
		return 0;
	}
	
	public void setText(String text)
	{		
	}
	
	public boolean setDrawingScale(float scale)
	{		
		setDrawingScaleImpl(scale);
		return true;
	}
    
    public boolean draw(Graphics g)
    {
        if(mDesc != null && mFirstCoor != null && mState > 0)
        {
            final int p1[] = mDesc.toXyPoint(mFirstCoor);
            
            final int ax = getXAnchor();
            final int ay = getYAnchor();
            // Map pixels become screen pixels by subtracting the anchor; pointerReleased adds it
            // back.
            final int x1 = p1[0] - ax;
            final int y1 = p1[1] - ay;
            
            final int oldColor = g.getColor();
            
            if(mSecondCoor != null && mState > 1)
            {
                final int p2[] = mDesc.toXyPoint(mSecondCoor);
                
                final int x2 = p2[0] - ax;
                final int y2 = p2[1] - ay;
                
                g.setColor(0xC0000000 | GuiMaster.MENU_COLOR);
                    
        		int x, y;
        		
        		// Takes the smaller corner and absolute sizes so fillRect works in any corner
        		// order, e.g. x1 = 50 and x2 = 20 give x = 20 and w = 30.
        		if(x1 < x2)
        		    x = x1;
        		else
        		    x = x2;
        		
        		if(y1 < y2)
        		    y = y1;
        		else
        		    y = y2;
        		    
        		final int w = MathUtil.absInt(x1 - x2);
        		final int h = MathUtil.absInt(y1 - y2);
        		
        		g.setColor(0xC0E0E0E0);
        		// Light frame 3 pixels wider on every side, drawn under the area fill.
        		g.fillRect(x - 3, y - 3, w + 6, h + 6);
        		
        		if(mAreaToBig) {
        		    g.setColor(0x90FF0000);
        		}else
        			g.setColor(0x90000000 | GuiMaster.MENU_COLOR);
        		
                g.fillRect(x, y, w, h);
        			
                GraphicsEx.setAntiAlias(g, true);
                
                g.setColor(0xC0E0E0E0);
                // Each handle is a 30 pixel light disk with a 20 pixel coloured disk on top.
                g.fillArc(x1 - 15, y1 - 15, 30, 30, 360, 360);
                g.fillArc(x2 - 15, y2 - 15, 30, 30, 360, 360);
                g.setColor(0x90000000 | GuiMaster.MENU_COLOR);
                g.fillArc(x1 - 10, y1 - 10, 20, 20, 360, 360);
                g.fillArc(x2 - 10, y2 - 10, 20, 20, 360, 360);
            }else {
            	GraphicsEx.setAntiAlias(g, true);
                
                g.setColor(0xC0E0E0E0);
                g.fillArc(x1 - 15, y1 - 15, 30, 30, 360, 360);
                g.setColor(0x90000000 | GuiMaster.MENU_COLOR);
                g.fillArc(x1 - 10, y1 - 10, 20, 20, 360, 360);
            }
            
            GraphicsEx.setAntiAlias(g, false);
            g.setColor(oldColor);
        }
        
        return true;
    }
    
    public boolean pointerPressed(int x, int y)
    {
        mPointerX = x;
        mPointerY = y;
        mHasEvent = true;
        
        return false;
    }
    
    public boolean pointerDragged(int x, int y)
    {
        // Moving more than 6 pixels from the press turns the gesture into a drag, not a tap.
        if(mHasEvent && !MathUtil.checkLowerDis(x, y, mPointerX, mPointerY, 6))
            mHasEvent = false;
        
        return false;
    }
    
    public boolean pointerReleased(int x, int y)
    {
        if(mHasEvent && mDesc != null && MathUtil.checkLowerDis(x, y, mPointerX, mPointerY, 6))
        {
            x += getXAnchor();
            y += getYAnchor();
            
            GraphicsEx.click();
            
            if(mState == 0) {
        		mFirstCoor = mDesc.toCoordinate(x, y);
        		
        		setText("Zweiten Punkt für den Download-Bereich wählen.");
        		mState++;
        	}else if(mState == 1) {
        	    mSecondCoor = mDesc.toCoordinate(x, y);
        	    
        	    mAreaToBig = MapUtil.getArea(mFirstCoor, mSecondCoor) > 50 * 50;
                    
        	    if(mAreaToBig) {
        		    setText("Download-Bereich für Serverkapazität zu groß (max 50x50km)!");
        		}else
        			setText("Punkte für den Download-Bereich ändern oder über das Menu speichern.");
        			
        		mState++;
        	}else
        	{
        		final int p1[] = mDesc.toXyPoint(mFirstCoor);
				final int p2[] = mDesc.toXyPoint(mSecondCoor);
				
				final int x1 = p1[0], y1 = p1[1];
				final int x2 = p2[0], y2 = p2[1];
				
				// The nearer corner is replaced; at equal distance the second corner moves.
				if(MathUtil.calcDis(x, y, x1, y1) < MathUtil.calcDis(x, y, x2, y2))
				    mFirstCoor = mDesc.toCoordinate(x, y);
			    else
			        mSecondCoor = mDesc.toCoordinate(x, y);
    				
                mAreaToBig = MapUtil.getArea(mFirstCoor, mSecondCoor) > 50 * 50;
			    
			    if(mAreaToBig) {
			        setText("Download-Bereich für Serverkapazität zu groß (max 50x50km)!");
			    }else
    				setText("Punkte für den Download-Bereich ändern oder über das Menu speichern.");
        	}
        }else {
            // Anything that is not a tap returns false and leaves the event unhandled here.
            mHasEvent = false;
            return false;
        }
        
        return true;
    }
	
	//requester
	public Coordinate getTopLeft()
	{
	    return mFirstCoor;
	}
	
	/**
	 * Returns the second corner as placed; corners are never reordered, so it need not be bottom
	 * right.
	 */
	public Coordinate getBootonRight()
	{
	    return mSecondCoor;
	}
	
	public boolean isAreaToBig()
	{
	    return mAreaToBig;
	}
	
	public String toString()
	{
		return "MapRectangle";
	}
	
	public boolean useMapAnchor()
	{
		return true;
	}
	
	/**
	 * Disabling drops both state and any pending tap; enabling shows the first prompt but keeps
	 * the old state.
	 */
	public void setEnabled(boolean en)
	{
	    super.setEnabled(en);
	    
	    if(!en) {
	        mHasEvent = false;
	        mState = 0;
	        
	        setText(null);
	    }else
	        setText("Ersten Punkt für den Download-Bereich wählen.");
	}
}
