/*
 * Wraps an android.graphics.Path with J2ME-style integer drawing calls and two shared static path
 * effects that setEffect installs on a Graphics paint. A path is started with initTo, built with
 * moveTo, lineTo, addArc and closePath, then drawn or filled through Graphics. draw(gc,x,y) shifts
 * the whole path so that its start point lands at x|y, keeping track of the offset already
 * applied. clean resets the path and the offsets so the object can be reused.
 */
package fendelor.gui;

import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;

import javax.microedition.lcdui.Graphics;

import fendelor.map.MapSymbols;

public class Path
{
	public android.graphics.Path mPath;
	public static final int NO_EFFECT =0; 
	public static final int CORNER_EFFECT =1;
	public static final int DASH_EFFECT =2;
	private int mOffsetX;
	private int mOffsetY;
	private  int mStartX;
	private int mStartY;

    private static CornerPathEffect mCornerEffect =new CornerPathEffect(10); 
    /**
     * Stamps the makePathDash shape every 2*TRACK_PEN_SIZE along the path, rotated to follow its
     * direction, and then rounds the corners with the corner effect.
     */
    private static ComposePathEffect mDashEffect =new ComposePathEffect(new PathDashPathEffect(makePathDash(), MapSymbols.TRACK_PEN_SIZE*2, 1, PathDashPathEffect.Style.ROTATE),mCornerEffect); 

    private static android.graphics.Path makePathDash() {
        android.graphics.Path p = new android.graphics.Path();
        
        // With half pen p, the stamp is a six-point arrow-like outline 3p long and 2p high,
        // pointing along +x.
        int pen = MapSymbols.TRACK_PEN_SIZE/2;

        p.moveTo(pen, 0);
        p.lineTo(0, -pen);
        p.lineTo(2* pen,-pen);
        p.lineTo(3*pen, 0);
        p.lineTo(2*pen, pen);
        p.lineTo(0, pen);
        return p;
    }
	
	public Path()
	{
		mPath=new android.graphics.Path();	
		// With EVEN_ODD, areas where sub-paths overlap are left unfilled when the path is filled.
		mPath.setFillType(android.graphics.Path.FillType.EVEN_ODD);
	}
	
	public void clean()
	{
		mPath.rewind();
		mOffsetX=0;
		mOffsetY=0;
		mStartX=0;
		mStartY=0;
	}

	public boolean isClean() 
	{		
		// Only the start point is checked, so a path started at 0|0 also counts as clean.
		return mStartX==0&&mStartY==0;
	}

	public void initTo(int xTmp, int yTmp) 
	{
		mStartX=xTmp;
		mStartY=yTmp;
		
		mPath.moveTo(xTmp, yTmp);
	}

	public void moveTo(int xTmp, int yTmp) {
		mPath.moveTo(xTmp, yTmp);
	}
	
	public void lineTo(int x, int y) {
		mPath.lineTo(x, y);
	}

	public void setEffect(int effect,Graphics c) 
	{
		// Any value other than CORNER_EFFECT or DASH_EFFECT removes the path effect.
		switch (effect)
		{
			case CORNER_EFFECT:
			c.mPaint.setPathEffect(mCornerEffect);
			break;
			
			case DASH_EFFECT:
			c.mPaint.setPathEffect(mDashEffect);
			break;
			
			default:
			c.mPaint.setPathEffect(null);

		}
	}
	
	public void draw(Graphics c) 
	{
		c.drawPath(this);
	}
	
	public void fill(Graphics c) 
	{
		c.fillPath(this);
	}
	
	public void closePath() {
		mPath.close();
	}
	
	/**
	 * Draw the path starting at x|y
	 */
	public void draw(Graphics gc,int xTmp,int yTmp) 
	{
		// Example: with start 5|5, draw at 20|10 shifts by 15|5; a later draw at 25|10 gives
		// offset 20|5, so it shifts by only 5|0 from where the path already is.
		int offX=xTmp-mStartX;
		int offY=yTmp-mStartY;
		
		mPath.offset(offX-mOffsetX, offY-mOffsetY);
	
		mOffsetX=offX;
		mOffsetY=offY;

		gc.drawPath(this);
	}

    public float addArc(int xTmp,int yTmp,int rTmp,float startDegree,float endDegree) 
    {
        RectF or=new RectF();
        
        // The bounding square of the circle with centre x|y and radius r.
        or.set(xTmp-rTmp,yTmp-rTmp,xTmp+rTmp,yTmp+rTmp);

        //J2ME angles go anticlockwise, android clockwise
        mPath.arcTo(or,-1*startDegree,-1*(endDegree-startDegree));
        
        // Returns the end angle so callers can start the next arc there.
        return endDegree;
    }
}
