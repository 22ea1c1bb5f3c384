/*
 * Draws a statistic panel on a canvas layer from four parts: background, control buttons, a
 * statistic value image and a page number display. It registers with the provider singleton. On
 * each value notification it marks the image changed and, once the slide time has passed, swaps
 * the page through process(). initSize chooses font size, top position and name mode from the
 * width and orientation, then places the other parts from frames the background computes. Press
 * and release go to the image and then the control buttons, and a released control button passes
 * its index to the subclass's onMenuItemSelected. Drawing and hit testing happen only while
 * enabled.
 */
package fendelor.statistic.gui;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

import fendelor.gui.CanvasLayer;
import fendelor.gui.Component;
import fendelor.statistic.IStatisticListener;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.gui.renderitems.Background;
import fendelor.statistic.gui.renderitems.ControlButtons;
import fendelor.statistic.gui.renderitems.PageNumberDisplay;
import fendelor.statistic.gui.renderitems.StatisticValueImg;
import fendelor.util.Icons;

public abstract class StatisticOverlay2  implements Component, IStatisticOverlay, IStatisticListener
{
	public final static int 		BUTTON_IDX_PROPERTY = 1;
	public final static int 		BUTTON_IDX_CONTROL	= 2;
	
	/**
	 * The cockpit sizes are per-mille of the height: 650 puts the panel's top at 650 / 1000 of the
	 * layer height.
	 */
	private static final int 	    SCALE              = 1000;
	
	private static final int	    FONT_SIZE_TINER    = 7;
	private static final int	    FONT_SIZE_TINY     = 8;
	private static final int	    FONT_SIZE_SMALLER  = 11;
	private static final int	    FONT_SIZE_SMALL    = 12;
	private static final int	    FONT_SIZE_NORMAL   = 16;
	private static final int	    FONT_SIZE_HUGE     = 18;
	private static final int	    FONT_SIZE_HUGER    = 25;
	private static final int		FONT_SIZE_HUGEST   = 30;
	private static final int    	COCKPIT_SIZE_TINY	   = 725;
	private static final int	    COCKPIT_SIZE_SMALLER   = 700;
	private static final int	    COCKPIT_SIZE_SMALL 	   = 675;
	private static final int			COCKPIT_SIZE_NORMAL    = 650;
	
	private static final	 int 		DEFAULT_OFFSET = 50;    //DEFAULT WERT NICHT AENDERN!
	private static		 int 		INTERRUPT  = SCALE;
	
	private Background				mBackground				= null;
	private StatisticValueImg		mStatisticItem 			= null;
	private ControlButtons			mControlButtons			= null;
	private PageNumberDisplay		mPageNumberDisp			= null;
	private int						mWidth ;
	private int						mHeight;
	private CanvasLayer	        	mCanvasLayer		    = null;
	
	private IStatisticProvider		mStatisticProvider		= null;
	private Timer					mTimer					= null;
	/**
	 * Time in ms of the last timed swap, compared with the slide time in
	 * notifyStatisticValueChange.
	 */
	private long 					mHoldTime				= 0;
	private int						mOverlayOffset			= 0; 
	private boolean                 mEnabled                = false;

	
	public StatisticOverlay2( CanvasLayer _layer )
	{
		mStatisticProvider = StatisticProvider.getInstance();
        mStatisticProvider.addListener( this );
        
		mCanvasLayer = _layer;
		
        mBackground  		= new Background();
        mControlButtons     = new ControlButtons();
        mStatisticItem      = new StatisticValueImg(mCanvasLayer);
        mPageNumberDisp     = new PageNumberDisplay(mCanvasLayer);
        mOverlayOffset		= DEFAULT_OFFSET;
        
        // mWidth and mHeight start at 0, so this first call lays everything out unless the layer
        // is 0 by 0.
        initSize(_layer.getWidth(),_layer.getHeight());
	}
	
	@Override
	public void update() {}

	@Override
	public boolean draw(Graphics g) throws Exception 
	{ 
		if( mEnabled) 
		{
			mBackground.draw(g); //zuerst background
			mControlButtons.draw(g);
			mStatisticItem.draw(g);
			mPageNumberDisp.draw(g);
		}
		
		// The return value tells the caller whether anything was drawn.
		return mEnabled;
	}
	
	public void  start() 
	{ 
		mStatisticProvider.start();
		// Marking the image changed makes it rebuild on the next draw after the provider restarts.
		mStatisticItem.mChanged = true;
		mCanvasLayer.repaint();
	}
	public void  stop() { mStatisticProvider.stop(); }
	
	public void process()
	{
		// The page swaps only when enabled, not held by the user, auto swapping is on and no
		// animation is running.
		if( mEnabled && !mStatisticItem.isHolding() && StatisticGeneralSettings.getInstance().mSwapping && !mStatisticItem.isAnimated() )
			  mStatisticItem.swap();
	}
	
	public boolean contains(int _x, int _y)
	{
		return mEnabled ? mBackground.contains(_x, _y): false;
	}
	
	@Override
	public void initSize( int width, int height )
	{
		// Layout is redone only when the size actually changes, so repeated calls with the same
		// size cost nothing.
		if( mWidth != width || mHeight != height )
		{
	        mWidth = width;
	        mHeight = height;	 
	        
	        mStatisticItem.mChanged = true;
	       
	        int mViewMode;
	        
	        // Ermittlung welchen Ansichtsmode zu waehlen ( Landscape oder Portrait ) 
	        if (width < height)	mViewMode = 1;
	        else mViewMode = 2;
	
	        boolean fullName = false;
	        int startsize;
	        int mFontSize;
	        
	        if (mViewMode == 1) 
	   		 {
	   			   // Portrait example 320x480: width > 250 gives font 11 and size 675, so the top
	   			   // is 480 * 675 / 1000 = 324. Landscape 800x480 gives font 16 and size 700, so
	   			   // the top is 336. fullName is true only in the narrowest branch of each mode.
	   			   if (width > 450) {mFontSize = FONT_SIZE_NORMAL;	startsize = COCKPIT_SIZE_TINY;	fullName = false;}
			    	   else if (width > 350) 	{ mFontSize = FONT_SIZE_NORMAL; startsize = COCKPIT_SIZE_SMALL;	fullName = false; }
			    	   else if (width > 250) 	{ mFontSize = FONT_SIZE_SMALLER; startsize = COCKPIT_SIZE_SMALL;	fullName = false; }
			    	   else 
			    	   { 
			    		   mFontSize = FONT_SIZE_TINY; startsize = COCKPIT_SIZE_NORMAL;	fullName = true; 
			    	   }
	   			   
	   		 }
	   		 else 
			 {
	   		     if( width >= 800 ) { mFontSize = FONT_SIZE_NORMAL;  startsize = COCKPIT_SIZE_SMALLER; fullName = false; }
	   		     else if( width >= 600 ) { mFontSize = FONT_SIZE_SMALL; startsize = COCKPIT_SIZE_SMALL; fullName = false; }
	   		     else if( width >= 400 ) { mFontSize = FONT_SIZE_SMALLER; startsize = COCKPIT_SIZE_NORMAL; fullName = false; }
	   		     else {mFontSize = FONT_SIZE_TINY; startsize = COCKPIT_SIZE_NORMAL; fullName = true; }
			 }
	        
	      //  Start Position festlegen (Top)...
	        mBackground.setFrame(0, (height*startsize)/SCALE, width, height );
	        // The button size follows the start icon's width.
	        mBackground.setButtonSize(Icons.getIcon("statistic_start.png").getWidth() );
	        mBackground.setMoveable(false);
	        mBackground.setBGColour( 0xC0E0E0E0 );
	        
	        // Each child frame is taken from the background, so the background frame must be set
	        // before these calls.
	        mControlButtons.setFrame( mBackground.getControlFramePosition() );
	        mControlButtons.setStartButton( Icons.getIcon("statistic_start.png"));
	        mControlButtons.setStopButton( Icons.getIcon("statistic_stop.png"));  	            
	        mControlButtons.setPropertyButton( Icons.getIcon("statistic_prop.png"));
	        mControlButtons.setMoveable(false);
	        
	        mStatisticItem.setFrame( mBackground.getStatisticImageFramePosition() );
	        mStatisticItem.setViewMode( mViewMode );
	        mStatisticItem.setBGColour( 0x00FFFFFF );
	        mStatisticItem.setMoveable(true);
	        
	        mStatisticItem.setShortName( fullName );
	        mStatisticItem.setFontSize( mFontSize );
	        mStatisticItem.registerObserver( mPageNumberDisp );
	        
	        mPageNumberDisp.setFrame( mBackground.getPageNumberFramePosition() );
	        mPageNumberDisp.setMoveable(false);
	        mPageNumberDisp.setActivePageColor( 0x00454545 );
	        mPageNumberDisp.setInactivePageColor( 0x00FFFFFF );
		}	
	}

	@Override
	public String getTxt() { return "StatisticOverlay"; }

	
	@Override
	public void pointerPressed(int x, int y, int prev_x, int prev_y) {}

	@Override
	public void pointerDragged(int x, int y, int prev_x, int prev_y) {}

	@Override
	public void pointerReleased(int x, int y, int prev_x, int prev_y) {}

	@Override
	public int keyAction(int key, int key_code) { return 0; }
	
	public abstract int onMenuItemSelected( int itemIdx );

	
	@Override
	public boolean pointerPressed(int x, int y)
	{
		// The image gets the press first; if it takes it, the short-circuit keeps the buttons from
		// seeing it.
		return mStatisticItem.pointerPressed(x, y) || mControlButtons.pointerPressed(x, y);
	}

	@Override
	public boolean pointerDragged(int x, int y)
	{
		return mStatisticItem.pointerDragged(x, y);
	}
	
	@Override
	public boolean pointerReleased(int x, int y)
	{
		boolean ret = true;
		// The image always receives the release. The result is true only when a control button
		// took it, and only then is the menu callback run and the layer repainted.
		mStatisticItem.mChanged = true;
		mStatisticItem.pointerReleased(x, y);
		
		if( mControlButtons.pointerReleased(x, y) )
		{
		    onMenuItemSelected( mControlButtons.getButtonIdx() );
		    mCanvasLayer.repaint();
		}
		else
		    ret = false;
		
		return ret;
	}
	
	@Override
	public boolean isEnabled()
	{
		return mEnabled;
	}
	
	@Override
	public void setEnabled(boolean _en)
	{
		mEnabled = _en;
		mStatisticItem.mChanged = true;
		mBackground.setEnabled(_en);
		mControlButtons.setEnabled(_en);
		mStatisticItem.setEnabled(_en);
	}

	public void setOffset(int _offset_y) 
	{
		// For example, an offset of 20 gives a menu button size of -35. The children are then
		// reframed, because their frames come from the background.
		mBackground.setMenuButtonSize( (_offset_y+15) * -1 );
		mControlButtons.setFrame( mBackground.getControlFramePosition() );
		mStatisticItem.setFrame( mBackground.getStatisticImageFramePosition() );
		mPageNumberDisp.setFrame( mBackground.getPageNumberFramePosition() );
	}

	/**
	 * valueChange rebuilds the table, while valuePaint below only repaints with the existing
	 * table.
	 */
	public void valueChange() { mStatisticItem.mChanged = true; mStatisticItem.createTable(); }
	public void valuePaint()  { mStatisticItem.mChanged = true; mStatisticItem.repaint(); }
	
	public void notifyStatisticValueChange()
	{
		mStatisticItem.mChanged = true;
		long t = System.currentTimeMillis();
		long st = StatisticGeneralSettings.getInstance().mSlideTime;
		
		// With st 15000 and mHoldTime starting at 0, the first notification swaps. The next swap
		// needs more than 15000 ms since then, and st 0 turns timed swapping off.
		if( st > 0 && mHoldTime + st < t ) 
	     { 	 
		   mHoldTime = t; 
		   process(); 
	     }
	}

	@Override
	public IStatisticProvider getProvider()
    { return mStatisticProvider; }
}
