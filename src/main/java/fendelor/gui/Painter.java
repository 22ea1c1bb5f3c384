/*
 * Draws a CanvasLayer onto an Android surface through a J2ME-style Graphics wrapper and plays
 * Animation objects over it. The repaint methods queue work through GuiMaster.callSerially, and
 * that work ends in repaintInt, which sets the clip and calls invalidateView to lock the surface,
 * run onDraw and post the result. onDraw paints the layer through onPaint unless a live animation
 * is set, in which case it renders an animation frame instead. While an animation is running,
 * repaint and serviceRepaints do nothing, so only the animation draws. No drawing happens until
 * surfaceCreated or surfaceChanged has set mCreated.
 */
package fendelor.gui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Transformation;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.ILayerPos;

import fendelor.util.Executor;

/**
 * SurfaceView that paints a CanvasLayer and runs its animations.
 */
public class Painter extends SurfaceView implements SurfaceHolder.Callback,Paintable,ILayerPos,Runnable
{
    /**
     * Set by surfaceCreated and surfaceChanged; until it is true, invalidateView ignores every
     * request.
     */
    private boolean mCreated;
	private SurfaceHolder mHolder;
	private Animation mAnimation;
	private CanvasLayer mLayer;
	private Graphics mGraphics;
	private Transformation mTransformation;
	/**
	 * True while invalidateView holds a locked canvas; it blocks nested draws and lets
	 * repaintSerially skip queuing.
	 */
	boolean mDrawing;
	
	int cv=0;
	
    public Painter(CanvasLayer lc) 
                                   {
        super(MIDlet.getContext());
        mHolder = getHolder();
        mHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        mLayer=lc;
    }
    
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

  
    public void surfaceCreated(SurfaceHolder holder)
    {
        mHolder=holder;
        mHolder.addCallback(this);
        mCreated=true;

    	// Paints the whole surface now, because requests made before the surface existed were
    	// dropped by invalidateView.
    	invalidateView(null);
    }

    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        mHolder=holder;
        mHolder.addCallback(this);
        mCreated=true;

    	invalidateView(null);
    }
    
    boolean enableNativeMoveInOutAnimation(int height)
    {
    	return false;
    }
	
  private void invalidateView(Rect r) 
  {
	  // A request made while a draw is in progress is dropped, not deferred.
	  if(!mDrawing&&mCreated)
	  {
	 	  mDrawing=true;
          Canvas c=null;
          try {
        	  if(r!=null)
				{
				c=mHolder.lockCanvas(r);//optimization to render only those regions that have become invalid.
        	  	}
        	  	else
				c=mHolder.lockCanvas();
                
        	  // lockCanvas returns null when the surface cannot be locked, so nothing is drawn in
        	  // that case.
        	  if (c!=null)
                  {
        		  onDraw(c);
                  }
          } finally {
              // Runs even if onDraw throws, so the canvas is posted and mDrawing is cleared;
              // otherwise every later draw would be skipped.
              if (c!=null)
              {
                  mHolder.unlockCanvasAndPost(c);
              }
        	  mDrawing=false;
          }
	  }
  }
  
    protected void onDraw(Canvas c)
    {
    	// The Graphics is created once with the view size, and later frames only swap in the new
    	// canvas, so its clip and other state carry over between frames.
    	if(mGraphics==null)
    	{
    		mGraphics=new Graphics(c,getWidth(),getHeight());
    	}
    	else
    		mGraphics.mCanvas=c;
    	mGraphics.setColor(0xffffff);
		
    	if(mAnimation==null||!mAnimation.mAlive)
    		onPaint(mGraphics);
    	else
    	{
       		if(mAnimation.hasFrame())    		
       			mAnimation.render(mGraphics);
       		else
       		{
       			// When the animation has no more frames, the object returned by release(mGraphics)
       			// is handed to Executor.exec instead of painting anything.
       			Executor.exec(mAnimation.release(mGraphics),1111);
       		}
    	}
    }
    
    public void repaintInt()
    {
			// Full repaints only happen once Display.This and its thread exist.
			if(Display.This!=null&&Display.This.mThread!=null)
			{
				if(mGraphics!=null)
				{
					// Resets the clip to the whole view, undoing any earlier partial repaint.
					mGraphics.mClip.left=0;
					mGraphics.mClip.top=0;
					mGraphics.mClip.right=getWidth();
					mGraphics.mClip.bottom=getHeight();
				}
				//draw screen
				invalidateView(null);
			}
   }

  public void repaintInt(int xTmp,int yTmp,int wTmp,int hTmp)
  {	
		if(Display.This==null||Display.This.mThread==null)
			return;
		
		// Right and bottom are clamped to the view, but left and top are not; for example x=10,
		// w=50 on a 40 px wide view gives right=60, which is clamped to 40.
		int right=xTmp+wTmp;
		int bottom=yTmp+hTmp;
		
		if(right>getWidth())
			right=getWidth();
		if(bottom>getHeight())
			bottom=getHeight();

		if(mGraphics!=null)
		{
			mGraphics.mClip.left=xTmp;
			mGraphics.mClip.top=yTmp;
			mGraphics.mClip.right=right;
			mGraphics.mClip.bottom=bottom;
		}

		// Before the first draw there is no Graphics yet, so the whole surface is locked.
		invalidateView(mGraphics!=null?mGraphics.mClip:null);
  }
  
	public String toString()
	{
		return "2DPainter";
	}

	public void onPaint(Graphics g) {
		mLayer.onPaint(g);
		
	}

	public int getLayerZPosition() {
		return mLayer.getLayerZPosition();
	}

	public boolean isVisible() {
		return mLayer.isVisible();
	}

	public boolean isView() {
		return true;
	}

	public void setAnimation(final Object an, ICanvasLayer layer) {
		setAnimation(an);
	}

	public void setAnimation(final Object animation) 
	{
		GuiMaster.callSerially(new Runnable()
		{
			public void run() 
			{
				setAnimationInt(animation);
			}
		});
    }
	
	private void setAnimationInt(final Object animation) 
	{  
		// A null animation first stops rendering of the current one, then the executor task below
		// clears mAnimation.
		if(animation==null)
		{
			stopAnimation();
		}
		
    	final Painter painter=this;
        Executor.exec(new Runnable()
        {
			public void run() 
			{
				if(animation!=null)
				{
					mAnimation=(Animation) animation;
					mAnimation.setCanvas(painter);
					mAnimation.mAlive=true;
				}
				else
					mAnimation=null;

				// duration mode 3 runs until the animation reports its end itself
				if(mAnimation!=null&&mAnimation.hasFrame()&&mAnimation.mDurationMode!=3)
				{			
					while(mAnimation.isAlive())
					{
						mAnimation.mRepaintCounter=0;
						mAnimation.run();
					}
					mAnimation=null;
				}
			}
        },1111);
	}
	
	public void stopAnimation() 
	{		
		Animation a=mAnimation;
		if(a!=null)
			a.stopRendering();
    }
	
	public Object getCurrentAnimation() 
	{		
		return mAnimation;
    }
	
	public boolean isAnimationRunning() 
	{
		// Reads mAnimation once into a local, so clearing it on another thread cannot cause a null
		// access between the checks.
		Animation a=mAnimation;
		return a!=null&&a.mAlive&&!a.mStopRendering;
	}

	/**
	 * Lets the Painter itself be queued by repaintSerially.
	 */
	public void run() {
		repaintInt();
		
	}
	
	public void repaintSerially() 
	{
		if(!mDrawing)
			GuiMaster.callSerially(this);
	}

	public boolean hasBg() 
	{
		return false;
	}
	
	public int getScreenWidth() 
	{
		return getWidth();
	}
	
	public int getScreenHeight() 
	{
		return getHeight();
	}

	public void repaintAnim() 
	{
		repaintInt();
	}
	
	public void repaint() 
	{
		if(!isAnimationRunning())
			repaintSerially();
	}

	public void repaint(final int x,final int y,final int width,final int height) 
	{
		// Whether an animation is running is checked when repaint is called, not when the queued
		// Runnable runs.
		if(!isAnimationRunning())
		GuiMaster.callSerially(new Runnable(){
			@Override
			public void run() 
			{
				repaintInt(x, y, width, height);
			}
		});
	}

	public void serviceRepaints() 
	{
		// Unlike repaint, this draws right away on the caller's thread.
		if(!isAnimationRunning())
			repaintInt();
	}
}
