/*
 * Hosts a z-ordered stack of ICanvasLayer objects on one MIDP Canvas and routes keys, touches and
 * painting through them, alongside one Animation at a time. Layers are kept sorted by ascending z,
 * so painting walks the list bottom-up and input walks it top-down, stopping at the first layer
 * that returns true. An animation is assigned with setAnimation and started only once it has a
 * frame. It is then driven from paint, which sets mHasAnimation while frames remain. While that
 * flag is set, repaint() does nothing and keys go to the animation instead of the layers.
 */
package fendelor.gui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import onyx.microedition.lcdui.CanvasEx;
import onyx.microedition.lcdui.ILayerPos;

import fendelor.util.Log;

/**
 * Холст-контейнер для слоёв и анимации.
 */
public final class LayerCanvas extends Canvas implements CommandListener, Runnable, ILayerPos, Paintable {
	/**
	 * Fed with every single-pointer press, drag and release before any other handling, including
	 * presses dropped by the 250 ms filter.
	 */
	public TouchSpeedCalculator mTouchSpeedCalculator;
	/**
	 * True until the first sizeChanged call, which is therefore accepted whatever the new size is.
	 */
	protected boolean mInitScreenSize = true;
	
	/**
	 * Sorted by ascending z position: index 0 is the bottom and is drawn first, and the last
	 * element is the top and is asked first for input.
	 */
	private Vector mLayers;
	/**
	 * Cached mLayers.size() used by every dispatch and paint loop, so addLayer, removeLayer and
	 * finalizes refresh it after each change.
	 */
	private int mLayersCount;
	/**
	 * Layer that accepted the last press; drags and releases go straight to it, while null makes
	 * them be offered top-down. Cleared at each press.
	 */
	private ICanvasLayer mCurPointerLayer;
	/**
	 * Set through setAnimation(Object, ICanvasLayer); paintFgLayers draws only the layers above it
	 * and paintBgLayers stops at it.
	 */
	private ICanvasLayer mCurLayer;

	/**
	 * Set by a two-pointer press and cleared on release; while set, single-pointer presses, drags
	 * and gestures are skipped.
	 */
	protected boolean mMultiPointer;
	
	/**
	 * True while the running animation still has frames; set and cleared in paint and cleared
	 * again in setAnimation.
	 */
	protected boolean mHasAnimation;
	protected boolean mAnimationExclusive;
	/**
	 * Set for a press arriving under 250 ms after the previous one, or for a gesture the animation
	 * consumed; the next single-pointer release is then swallowed and clears it.
	 */
	private boolean mIgnorePointer;
	
	/**
	 * Receives keys and gestures whenever mHasAnimation is set, even before it is running.
	 */
	private Animation mAnimationCurrent;
	/**
	 * Animation actually started by tryStartAnimation; paint drives it and sets this back to null
	 * when it ends.
	 */
	protected Animation mAnimationRunning;
	protected boolean mNewScreenSize;

	/**
	 * Updated on every single-pointer press, ignored ones included, so taps 200 ms apart stay
	 * ignored after the first.
	 */
	private long mLastTimeStamp;
	private static Command mBackCommand = GuiMaster.BACK_CMD;
	private static Command mOkCommand = new Command("Ok", Command.OK, 2);

	/**
	 * Filled from getWidth/getHeight, or from the display's best image size when those report 0,
	 * and replaced by accepted sizeChanged calls.
	 */
	protected int mScreenHeight;
	protected int mScreenWidth;
	/**
	 * Bounds of the middle third of the screen; a press outside them becomes a directional gesture
	 * code.
	 */
	private int mXmin;
	private int mYmin;
	private int mXmax;
	private int mYmax;
	
	/**
	 * Stored for every press while layers exist, even one the 250 ms filter ignores.
	 */
	public int mLastPointerPressedLocationX;
	public int mLastPointerPressedLocationY;

	/**
	 * Key code that commandAction sends for any command other than Back.
	 */
	public final static int SOFT_OK = -5;
	
    public LayerCanvas() {        
    	if (this instanceof CanvasEx)
    	{
    		((CanvasEx)this).setFrameLayout(true);
    	}
        setFullScreenMode(GuiMaster.FULL_DISPLAY);
        
        mLayers = new Vector();
        mScreenWidth = getWidth() > 0 ? getWidth() : GuiMaster.getDefaultDisplay().getDisplay().getBestImageWidth(0);
		mScreenHeight = getHeight() > 0 ? getHeight() : GuiMaster.getDefaultDisplay().getDisplay().getBestImageHeight(0);
        mTouchSpeedCalculator = new TouchSpeedCalculator(this);
		
        // Example: a 240x320 screen gives x 80..160 and y 106..212 as the middle third.
        int x = mScreenWidth / 3;
		int y = mScreenHeight / 3;
		mXmin = x;
		mXmax = x * 2;
		mYmin = y;
		mYmax = y * 2;

	
        // Soft commands exist only without full-screen mode; commandAction turns them back into
        // key presses.
        if (!GuiMaster.FULL_DISPLAY) {
            setCommandListener(this);
            addCommand(mBackCommand);
            addCommand(mOkCommand);
        }
    }
    
    public boolean hasBg() {
    	// Only the bottom layer counts: true when index 0 is an ICanvasLayer with a native layer.
    	if (mLayers != null && mLayers.size() > 0) {
    		Object obj = mLayers.firstElement();
    		if (obj instanceof ICanvasLayer){
    			ICanvasLayer cl = (ICanvasLayer) obj;
    			return cl.getNativeLayer() != null;
    		}
    	}
    	
    	return false;
    }
    /**
     * Признак, надо ли глушить события мыши и клавы, когда идет анимация.
     * @see Animation#mSuppressKeyAndMouseEventsWhenRunning
     */
    private boolean areEventsSuppressedByAnimation() {
    	// mAnimationRunning is read only when mHasAnimation is set, and paint sets that flag
    	// together with a non-null running animation.
    	return mHasAnimation ? mAnimationRunning.mSuppressKeyAndMouseEventsWhenRunning : false;
    }
    /**
     * Стартовать анимацию.
     */

    public void setAnimation(Object animation) {
        setAnimation((Animation)animation, false);
    }
    public void setAnimation(Object animation, ICanvasLayer layer) {
        mCurLayer = layer;
        setAnimation((Animation)animation, false);
    }
    public boolean isView() {
        return false;
    }
    /**
     * Стартует анимацию.
     * @param anim
     * @param exclusive - признак эксклюзивной анимации
     */
    public void setAnimation(Animation anim, boolean exclusive) {
		// Re-assigning the running animation does nothing. A different one is taken only when no
		// animation is flagged as having frames, or when it is null, which clears the current one.
		if (mAnimationRunning != anim)
			if (!mHasAnimation || anim == null) {
				mHasAnimation = false;
				mAnimationRunning = null;
				mAnimationCurrent = anim;
				mAnimationExclusive = exclusive; 
				if (mAnimationCurrent != null) {
					// Clears a stop request left by an earlier stopAnimation so the animation can
					// render again.
					mAnimationCurrent.mStopRendering = false;
		        	tryStartAnimation(anim);
		        }
			}
	}
    /**
     * Возвращает текущую анимацию, назначенную на экран.
     * Соответствует вызову последней функции setAnimation, не учитывает, стартовала анимация или нет.
     */
    public Object getCurrentAnimation() {
    	return mAnimationCurrent;
    }
    /**
     * @return true - анимация стартовала, false - анимация еще не стартовала.
     */
	public boolean isAnimationRunning() {
		return mAnimationRunning != null;
	}
	/**
	 * Признак эксклюзивной анимации.
	 */
	public boolean isAnimationExclusive () {
    	return mAnimationExclusive;
    }
	/**
	 * Only asks both animations to stop rendering; the animation fields are cleared later in
	 * paint, not here.
	 */
	public void stopAnimation () {
		mAnimationExclusive = false;
		if (mAnimationCurrent != null) {
			mAnimationCurrent.stopRendering();
		}
		if (mAnimationRunning != null) {
			mAnimationRunning.stopRendering();
		}
	}
	
	/**
	 * Paints CanvasLayers bottom-up and stops before mCurLayer; with mCurLayer null or absent, all
	 * of them are painted.
	 */
	private void paintBgLayers(Animation anim, Graphics g) {
		int sz = mLayers.size();
		for (int i = 0; i < sz; ++i) {
			Object obj = mLayers.elementAt(i);
			if (obj instanceof CanvasLayer) {
				CanvasLayer l = (CanvasLayer)obj;
				if (l == mCurLayer) return;
				l.paint(g);
			}
		}
	}

	/**
	 * Paints the layers above mCurLayer bottom-up. If mCurLayer is null or absent, every
	 * CanvasLayer is painted.
	 */
	private void paintFgLayers(Animation anim, Graphics g) {
		int sz = mLayers.size();
		int start = sz;
		while (start > 0 && mLayers.elementAt(start - 1) != mCurLayer) --start;
		for (int i = start; i < sz; ++i) {
			Object obj = mLayers.elementAt(i);
			if (obj instanceof CanvasLayer) {
				CanvasLayer l = (CanvasLayer)obj;
				if (l == mCurLayer) return;
				l.paint(g);
			}
		}
	}

    /// Вызывается, когда пытается стартовать анимация. Стартует её, только если у неё есть кадр
    private void tryStartAnimation(Animation anim) {
		// An animation without a frame stays assigned but not running; mHasAnimation is set only
		// later, in paint.
		if (anim != null && anim.hasFrame()) {
			anim.setCanvas(this);
			// When initBg supplies a Graphics, the current screen and then the animation's first
			// frame are drawn into it before the animation is queued.
			Graphics gr = anim.initBg();
			if (gr != null) {
				paint(gr);
				anim.paint(gr);
			}
			mAnimationRunning = anim;
			mAnimationRunning.mRepaintCounter = 0;
			GuiMaster.callSerially(mAnimationRunning); 
        }       
    }    


	
	public void commandAction(Command c, Displayable d) {
        // Back becomes the SOFT2 key and any other command becomes SOFT_OK, so layers see commands
        // only as key codes.
        if(c == mBackCommand) {
            keyPressed(ICanvasLayer.SOFT2);
        } else {
            keyPressed(SOFT_OK);
        }
    }    
    
    public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	/**
     * Пересчитывает зоны жестов и размеры всех слоёв.
     */
    public void initSize() {

    	// For width 320 the horizontal zones are x<106, 106..212 and x>212.
    	int w = mScreenWidth / 3;
		int h = mScreenHeight / 3;
		mXmin = w;
		mXmax = w * 2;
		mYmin = h;
		mYmax = h * 2;
		
		try
		{	for (int i = 0; i < mLayers.size(); ++i) ((ICanvasLayer) mLayers.elementAt(i)).initSize();
		}
		catch (IllegalArgumentException e1) {
			// A layer's failure is passed on to the caller; paint catches it and skips that frame.
			throw e1;
		}
		finally {
			// Cleared even on failure, so a failed resize is not retried on the next paint.
			mNewScreenSize = false;
		}
    }
    
	public void run() {
		// Goes through repaint(), so serial repaints are dropped while mHasAnimation is set.
		this.repaint();
	}
	public void repaintSerially() {
		GuiMaster.callSerially(this);
	}
    /**
     * Обработчик нажатия клавиш. Проксирует события в слои или в анимацию
     */
    protected void keyPressed(int i) {
    	try {
			// Layers get the key top-down until one returns true. Otherwise, when an animation is
			// flagged or there are no layers, the current animation gets the key's game action.
			if (!mHasAnimation && mLayers != null) {
				for (int j = mLayersCount - 1; j >= 0; --j) {
					ICanvasLayer layer = (ICanvasLayer) mLayers.elementAt(j);
					if (layer != null && layer.keyPressed(i))
						break;
				}
                
			} else if (mAnimationCurrent != null) {
				mAnimationCurrent.keyCodePressed(getGameAction(i));
			}
			// Any key press refreshes the backlight unless its level is -1.
			if (GuiMaster.This != null && GuiMaster.This.mBackLight != null
					&& GuiMaster.This.mBackLight.getLevel() != -1) { 
	    		GuiMaster.This.mBackLight.setFullLevelTime(2);
			}
		} catch (Throwable re) {
			Log.logErrorNoUi("key err", re);
		}
	}
	protected void keyRepeated(int i) {
		// Repeats reach only layers, and during an animation they are dropped; keyReleased below
		// works the same way.
		if (!mHasAnimation && mLayers != null) {
			for (int j = mLayersCount - 1; j >= 0; --j) {
				ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(j);
				if (l.keyRepeated(i)) return;
			}
		}
	}
	protected void keyReleased(int i) {
		if (!mHasAnimation && mLayers != null) {
			for (int j = mLayersCount - 1; j >= 0; --j) {
				ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(j);
				if (l.keyReleased(i)) return;
			}
		}
	}
    
    protected void pointerGesture(int gesture)
    {
    	if (mMultiPointer) return;
    	// Gesture codes from pointerPressedCheck go to the animation as key codes; if it consumes
    	// one, the release of that touch is ignored.
    	if (mHasAnimation|| mLayers == null) {
    		if (mAnimationCurrent != null) {
				if (mAnimationCurrent.keyCodePressed(gesture))
				{
					mIgnorePointer = true;
				}
			}
    	} else {
    		// Without a captured layer the gesture is offered top-down; with one, only that layer
    		// sees it.
    		if (mCurPointerLayer == null) {
				for (int i = mLayersCount - 1; i >= 0; --i) {
					ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(i);
					if (l.pointerGesture(gesture)) return;
				}
			} else {
				mCurPointerLayer.pointerGesture(gesture);
			}
    	}
    }
    
    protected void pointerPressed(int x, int y, int x2, int y2) {
    	// A two-pointer press drops any captured layer; layers get it unless an animation is
    	// running, and with mLayers null nothing is notified.
    	mMultiPointer = true;
    	mCurPointerLayer = null;
		if (mLayers != null) {
			if (!mHasAnimation) {
				for (int i = mLayersCount - 1; i >= 0; --i) {
					ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(i);
					if (l.pointerPressed(x, y, x2, y2)) {
						mCurPointerLayer = l;
						break;
					}
				}   
			} else {         	
				if (mAnimationRunning == null) {
					for (int i = mLayersCount - 1; i >= 0; --i) {
						ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(i);
						if (l.pointerPressed(x, y, x2, y2)) {
							mCurPointerLayer = l;
							break;
						}
					}
				} else {
					mAnimationRunning.pointerPressed(x, y, x2, y2);
				}
			}	
		}
    }
    
    public boolean contains(int x, int y)
    {
    	boolean contains = false;
    	// True if any layer contains the point; an empty stack gives false.
    	for (int i = mLayersCount - 1; i >= 0; --i) {
			ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(i);
			if (l.contains(x, y)) {
				contains = true;
				break;
			}
		}
    	return contains;
    }

	
    public     void pointerPressed(int x, int y) {
			pointerPressedCheck(x, y);
	}
	
	public boolean pointerPressedCheck(int x, int y) 
	{	
		boolean handled = false;
		mTouchSpeedCalculator.pointerPressed(x, y);
		if (mMultiPointer) return handled;		
		
		// presses closer than 250 ms to the previous one are ignored
		long ts = System.currentTimeMillis();
		// Example: presses at 1000 ms and 1200 ms leave a 200 ms gap, so the second is ignored.
		mIgnorePointer = ts - mLastTimeStamp < 250 ? true : false;
		mLastTimeStamp = ts;
		
		// Each press clears the captured layer, so after a press no layer accepts, drags and the
		// release are offered top-down.
		mCurPointerLayer =null;
		if (mLayers != null) {
            mLastPointerPressedLocationX = x;
            mLastPointerPressedLocationY = y;
			if (!mIgnorePointer) {
				int keyCode=0;
				if (!mHasAnimation) {
					for (int i = mLayersCount - 1; i >= 0; --i) {
						ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(i);
						if (l.pointerPressed(x, y)) {
							mCurPointerLayer = l;
							handled = true;
							break;
						}
					}
				}
				else if (mAnimationRunning != null) {	
					mAnimationRunning.pointerPressed(x, y);
				}
				if (GuiMaster.This != null && GuiMaster.This.mBackLight.getLevel() != -1) { 
				    		GuiMaster.This.mBackLight.setFullLevelTime(2);
				}
				 	// map the screen third that was touched to a gesture code
				 	if (x < mXmin) keyCode = 2; 
				 	else if (x > mXmax) keyCode = 5; 
				 	// Runs even when a layer accepted the press. On 240x320: (50,150) sends 2,
				 	// (120,20) sends 1, (50,20) is a corner and sends nothing, and (120,150) sends
				 	// 0x08.
				 	if (keyCode == 0) { 
				 		if (y < mYmin) keyCode = 1; 
				 		else if (y > mYmax) keyCode = 6; 
				 	} else if (y < mYmin || y > mYmax) return handled; 
				 	if (keyCode != 0) 
				 		pointerGesture(keyCode); 
				 	else 
				 		pointerGesture(0x08); 
			}
		}
		return handled;
	}
	
	protected    void pointerReleased(int x, int y, int x1, int y1) {
		// The release goes to the captured layer or top-down, and a flagged running animation gets
		// it as well.
		if (mCurPointerLayer == null) {
			for (int i = mLayersCount - 1; i >= 0; --i) {
				ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(i);
				if (l.pointerReleased(x, y, x1, y1)) break;
			}
		} else {
			mCurPointerLayer.pointerReleased(x, y, x1, y1);
		}
		if (mHasAnimation && mAnimationRunning != null) {
			mAnimationRunning.pointerReleased(x, y, x1, y1);
		}
		if (mMultiPointer) mMultiPointer = false;
	}
	
	protected    void pointerReleased(int x, int y) {
		mTouchSpeedCalculator.pointerReleased(x, y);
		// A release that ends a two-pointer touch is forwarded as a two-pointer release with -1
		// for the second point.
		if (mMultiPointer) {
			pointerReleased(x, y, -1, -1);
			mMultiPointer = false;
		} else {
			if (!mIgnorePointer) {
				if (mCurPointerLayer == null) {
					for (int i = mLayersCount - 1; i >= 0; --i) {
						ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(i);
						if (l.pointerReleased(x, y)) break;
					}
				} else {
					mCurPointerLayer.pointerReleased(x, y);
				}
				if (mHasAnimation && mAnimationRunning != null) {
					mAnimationRunning.pointerReleased(x, y);
				}
			}
			// Reset here so an ignore covers one release only.
			mIgnorePointer = false;
		}
	}
	
	protected    void pointerDragged(int x, int y, int x1, int y1) {
		if (mCurPointerLayer == null) {
			for (int i = mLayersCount - 1; i >= 0; --i) {
				ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(i);
				if (l.pointerDragged(x, y, x1, y1)) break;
			}
		} else {
			mCurPointerLayer.pointerDragged(x, y, x1, y1);
		}
	}
	
	protected    void pointerDragged(int x, int y) {
		mTouchSpeedCalculator.pointerDragged(x, y);
		if (!mMultiPointer) {
			// The animation takes drags only if it is flagged, alive and asks for them; otherwise
			// the captured layer or the top-down walk gets them.
			if (mHasAnimation && mAnimationRunning != null && mAnimationRunning.isAlive() &&
					mAnimationRunning.needDragged()) {
				mAnimationRunning.pointerDragged(x, y);	
			} else { 
				if (mCurPointerLayer == null) {
					for (int i = mLayersCount - 1; i >= 0; --i) {
						ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(i);
						if (l.pointerDragged(x, y)) break;
					}
				} else {
					mCurPointerLayer.pointerDragged(x, y);
				}
			}
		}
	}
	
	public void sizeChanged(int w, int h) {
		// Accepts only some changes: same width with height growing or changing by over 200; wider
		// with height equal or smaller; narrower with height growing. Example: 240x320 to 240x290
		// is ignored, while 240x320 to 320x240 is accepted.
		boolean div2 = ( (mScreenWidth == w) && (h > mScreenHeight) ) ||
			( (mScreenWidth < w) && (h == mScreenHeight) ) ||
			( (mScreenWidth < w) && (mScreenHeight > h) ) ||
			( (mScreenWidth > w) && (mScreenHeight < h) ) ||
			( (mScreenWidth == w) && (Math.abs(mScreenHeight - h) > 200));
		if (mInitScreenSize || div2) {
			mInitScreenSize = false;
            // Only flags the change; the next paint runs initSize. The repaint below is skipped
            // while an animation is flagged.
            mNewScreenSize = true;
            mScreenWidth = w;
            mScreenHeight = h;
			repaint();
		}
	}
    public final void repaint() {
    	// Skipped while mHasAnimation is set; repaintAnim bypasses this check.
    	if (!mHasAnimation)
    		super.repaint();
    }
    public final void repaintAnim() {    	
   		super.repaint();
    }    
	public void onPaint(Graphics g) {
		paint(g);
	}
    /**
     * Рисует слои и текущий кадр анимации.
     * @param g
     */
    protected void paint(Graphics g) {
    	if (mNewScreenSize) {
			try
			{
				initSize();
			}
			catch (IllegalArgumentException e1) {
				return;
			}
    	}
    	// Without an animation, only layers lacking a native layer are drawn here.
    	if (!mHasAnimation)
			for (int i = 0; i < mLayersCount; ++i) {
				Object l = mLayers.elementAt(i);
				if (l instanceof CanvasLayer) {
					CanvasLayer cl = (CanvasLayer)l;
					if (cl.getNativeLayer() == null)
						cl.paint(g);
				}
			}
		Animation animation = mAnimationRunning;
        
		if (animation != null) {
			final int clip_h = animation.getClipH();
			final int clip_w = animation.getClipW();
			final int clip_y = animation.getClipY();
			
			final int clip_wg = g.getClipWidth();
			final int clip_hg = g.getClipHeight();
			final int clip_yg = g.getClipY();
						
			// When the animation's clip is set and differs from the Graphics clip, all
			// CanvasLayers, native ones included, are redrawn under the frame first, unless
			// mForceFullRepaint is set.
			if (!animation.mForceFullRepaint 
					&& clip_h > 0 && clip_w > 0 && (clip_y != clip_yg || clip_h != clip_hg || clip_w != clip_wg)) {
				for (int i = 0; i < mLayersCount; ++i) {
					Object l = mLayers.elementAt(i);
					if (l instanceof CanvasLayer) {
						((CanvasLayer)l).paint(g);
					}
				}
			}
			// While the animation is alive: with a frame it renders and is flagged as running;
			// without one it is released and cleared. In both cases the layers above mCurLayer are
			// repainted when mHasFg is set, and any returned Runnable is queued.
			if (animation.isAlive()) {
				Runnable renderer;
				if (animation.hasFrame()) {
					mHasAnimation = true;
					renderer = animation.render(g);
					if (animation.mHasFg) paintFgLayers(animation, g); 
				} else {
					mHasAnimation = false;
					renderer = animation.release(g);
					if (animation.mHasFg) paintFgLayers(animation, g); 
					mAnimationRunning = null;
				}
				if (renderer != null) {
					GuiMaster.callSerially(renderer);
				}
			} else {
				// A finished animation that was flagged gets the whole layer stack redrawn over it
				// before all animation state is cleared.
				if (mHasAnimation) {
					for (int i = 0; i < mLayersCount; ++i) {
						Object l = mLayers.elementAt(i);
						if (l instanceof CanvasLayer) {
							((CanvasLayer)l).paint(g);
						}
					}
				}
				mHasAnimation = false;
				mAnimationExclusive = false;
				mAnimationRunning = null;
			}
		}
	}
	

	public boolean contains(ICanvasLayer layer) {
		return mLayers != null ? mLayers.contains(layer) : false;
	}
	
	public void addLayer(ICanvasLayer layer_in) {
		// Inserted before the first layer with a strictly greater z, so equal z positions keep
		// their insertion order. Example: with z [1,2,2,5], a new z 2 lands at index 3.
		if (!mLayers.contains(layer_in)) {
			boolean noFound = true;
			int z=layer_in.getLayerZPosition();		
			for (int i=0; noFound && i < mLayersCount ; i++ ) {
				ICanvasLayer l = (ICanvasLayer) mLayers.elementAt(i);
				if ( l.getLayerZPosition() > z  ) {
					mLayers.insertElementAt(layer_in,i);
					noFound=false;
				}
			} 
			if (noFound) mLayers.addElement(layer_in);
			mLayersCount = mLayers.size();
			if (layer_in instanceof CanvasLayer) {
				((CanvasLayer)layer_in).setDisplayable(this);
			}
		}
		Object nativeLayer = layer_in.getNativeLayer();
		if (nativeLayer != null && this instanceof CanvasEx) {
			((CanvasEx)this).addLayer(nativeLayer);
		}
	}

	public void removeLayer(ICanvasLayer layer) {
		mLayers.removeElement(layer);
		Object nativeLayer = layer.getNativeLayer();
		
		if (nativeLayer != null && this instanceof CanvasEx) {
			((CanvasEx)this).removeLayer(nativeLayer);
		}
		// Refreshed after removal because every dispatch loop bounds itself by this count.
		mLayersCount = mLayers.size();
	}

	public ICanvasLayer getTopLayer()
	{
		// The top is the last element, with the highest z; Vector.lastElement throws
		// NoSuchElementException when the stack is empty.
		return mLayers != null ? (ICanvasLayer) mLayers.lastElement() : null;
	}

	/**
	 * Empties the stack and resets the count; finalize also calls it.
	 */
	public void finalizes()
	{
		if (mLayers != null) 
		{	
			mLayers.removeAllElements();
			mLayersCount = 0;
		}
	}

	public boolean isVisible() {
		return GuiMaster.getDefaultDisplay().getCurrent() == this;
	}
	
	protected void finalize() throws Throwable
	{
		super.finalize();
		finalizes();
	}
	
        public int getLayerZPosition() {
            return 2;
        }
}
