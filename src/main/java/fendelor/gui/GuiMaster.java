/*
 * Keeps one shared GuiMaster instance, This, which owns the display wrapper, the layer canvas and
 * the backlight, and offers static helpers around them. setDefaultDisplay or getDefaultDisplay
 * creates the display wrapper and backlight. init then registers the GUI settings with
 * PropertyManagerMe, applies their stored values through propertyChanged, creates the layer canvas
 * and sorts the screen into a size class. Other helpers count nested progress-animation requests,
 * post runnables onto the display's serial queue at once or after a delay, detect quick repeated
 * calls and play alert sounds. initStatic tears the instance down, and getInstance rebuilds it on
 * demand.
 */
package fendelor.gui;

import java.util.TimerTask;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.lang.StringTable;
import fendelor.location.Compass;
import fendelor.map.MapComponentAdapter;
import fendelor.util.BackLight;
import fendelor.util.Executor;
import fendelor.util.IPropertyListener;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.PropertyValidatorChoice;

public class GuiMaster implements IPropertyListener
{
  /**
   * Animation currently shown, or null; shared by nested start and stop calls.
   */
  private static ProgressAnimation mAnim;
  /**
   * Cancel state of the last animation that was actually stopped; every start or stop call resets
   * it first.
   */
  private static boolean mProgressAnimationCanceled;
  
  public static boolean isProgressAnimationCanceled()
  {
    return mProgressAnimationCanceled;
  }
  
  /**
   * Only the first start shows the animation, and only the stop that finds the count at zero
   * removes it. Example: start, start, stop, stop creates it, raises the count to 1, lowers it to
   * 0, then stops it and reads its cancel flag. Without a top layer the call does nothing, and a
   * stop with no animation is ignored.
   */
  public static void startProgressAnimation(boolean start)
  {    
    mProgressAnimationCanceled = false;
    if (start && mAnim != null)
    {
        ++mAnimRefCount;
    }
    else if (!start && mAnimRefCount > 0)
    {
        --mAnimRefCount;
    }
    else 
    {
      ICanvasLayer l = null;
      if (This.mLayerCanvas != null)
        l = This.mLayerCanvas.getTopLayer();
      if (l != null)
      {
        if (start)
        {
          This.mDefaultDisplay.setCurrent(This.mLayerCanvas);
          // Size is a third of the screen width capped at 200, so 480 gives 160 and 900 gives 200;
          // the animation sits at the screen centre.
          int scale = This.getWidth() / 3;
          if (scale > 200) scale = 200;
          mAnim = new ProgressAnimation(This.getWidth() / 2,This.getHeight() / 2,scale,true);
          l.setAnimation(mAnim);
        }
        else if (mAnim != null)           
        {
          // Stops the layer's animation only if ours is still the one running, so an animation set
          // in the meantime is left alone.
          if (This.mLayerCanvas.getCurrentAnimation() == mAnim)
            l.stopAnimation(); 
          mProgressAnimationCanceled = mAnim.isCanceled();
          
          mAnim = null;
        }
      }
    }
  }

  public static void setProgressAnimationText(String text)
  {
    if (mAnim != null)
      mAnim.setText(text);
  }
  
  /**
   * Number of extra start calls made while an animation was already running.
   */
  static int mAnimRefCount = 0;
  
  /**
   * Returns null until both the instance and its backlight exist.
   */
  public static String getId()
  {
    return This != null && This.mBackLight != null ? This.mBackLight.getId() : null;
  }
  
  /**
   * Larger of screen height and width, or 0 before init has created the layer canvas. Like the two
   * getters below, it reads This, not the receiver.
   */
  public final int getMaxSize()
  {
    return This.mLayerCanvas != null ? (This.mLayerCanvas.mScreenHeight > This.mLayerCanvas.mScreenWidth ? This.mLayerCanvas.mScreenHeight : This.mLayerCanvas.mScreenWidth): 0;
  }
 
  public final int getHeight()
  {
    return This.mLayerCanvas != null ? This.mLayerCanvas.mScreenHeight : 0;
  }
  
  public final int getWidth()
  {
    return This.mLayerCanvas != null ? This.mLayerCanvas.mScreenWidth : 0;  
  }
  
  /**
   * True when a scale component, a non-zero compass orientation or the perspective flag is active.
   */
  public static boolean hasTransformedView()
  {
    return MapComponentAdapter.hasScaleComponent() || Compass.getOrientation() != 0 || PERSPECTIVE_VIEW; 
  }
  
  public static Command BACK_CMD = Displayable.BACK_CMD;
  
  public static final int AUTO_CONST_10 = 581924866;
  
  /**
   * Face 0 is the system face; the nine fonts combine three sizes with plain, bold and underlined
   * styles.
   */
  public static final Font FONT_SMALL = Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final Font FONT_SMALL_BOLD = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_SMALL);
  public static final Font FONT_SMALL_UNDERLINED = Font.getFont(0, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

  public static final Font FONT_MEDIUM = Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public static final Font FONT_MEDIUM_BOLD = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  public static final Font FONT_MEDIUM_UNDERLINED = Font.getFont(0, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);

  public static final Font FONT_LARGE = Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  public static final Font FONT_LARGE_BOLD = Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_LARGE);
  public static final Font FONT_LARGE_UNDERLINED = Font.getFont(0, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);

  private static final String PROPERTY_CUR_ITEM_BOLD = "men.cur.item.bold"; 
  /**
   * Set by init from the bold-current-item setting; null until init has run.
   */
  public static Font FONT_ITEM_SMALL_BOLD;
  public static Font FONT_ITEM_MEDIUM_BOLD;
  public static Font FONT_ITEM_LARGE_BOLD;

  /**
   * 1, 2 or 3 for small, medium or large screens, set at the end of init.
   */
  public static int mDisplaySize;
  public static final int DEFAULT_COLOR = 0xC0E0E0E0;
  public static int TRACK_PEN_SIZE = 3;
  /**
   * One-element arrays, so code holding the array sees later changes to its colour.
   */
  public static int[] TRACK_COLOR_REFERENCE = {0xA0F020F0};
  public static int[] TRACE_COLOR_REFERENCE = {0xA0F020F0};
  public static int MENU_COLOR = 0x053868;
  public static int MENU_COLOR_BRIGHT = 0x0686C2;
  
  /**
   * Set in setDefaultDisplay from BackLight.LightMode being 1 or 3.
   */
  public static boolean ALPHA_SUPPORT;

  public static final String PROPERTY_PERSPECTIVE_VIEW = "perspective";
  public static boolean PERSPECTIVE_VIEW;
  private static final String PROPERTY_USE_TRANSPARENCY = "transparency";   

  public static final String PROPERTY_MIN_ITEM_HEIGHT = "min item height";
  
  private static final String PROPERTY_USE_FULL_SCREEN = "FullDisplay";
  public static boolean FULL_DISPLAY = false;
  /**
   * Top offset handed to the perspective setup when not in full-display mode.
   */
  public static int mTopOffset;

  public static final String PROPERTY_DISPLAY_DURATION = "display light";
  
  
  public static boolean TOUCH_SUPPORT;

  private static final String PROPERTY_USE_SIGNAL = "signal";
  public static boolean SIGNAL_DISPLAY = true;
  
  public static final String PROPERTY_TRACK_NAVIGATION = "trk.navigation";
  
  BackLight mBackLight;
  
  /**
   * Shared instance; initStatic clears it and getInstance recreates it.
   */
  public static GuiMaster This = new GuiMaster();
  
  public static boolean DIALOG_ICONS;
  
  public DisplayWrapper mDefaultDisplay;
  
  /**
   * Expects setDefaultDisplay to have run first. Without a backlight, or when its level reads -1,
   * the display-light setting is a boolean with the phone's default; otherwise it is a choice from
   * StringTable.mPropDisplayLightLevels with default "0". Most registrations are followed by a
   * propertyChanged call so the stored value takes effect at once.
   */
  public void init() throws Exception {
    PERSPECTIVE_VIEW = false;

    if (mBackLight == null || mBackLight.getLevel() == -1) {
        PropertyTypeInfo prop_type_display_duration =
            new PropertyTypeInfo(PropertyTypeInfo.GRP_GUI | PropertyTypeInfo.GRP_DEFAULT, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE, "Dauer-Beleuchtung", "Wenn \"ein\" bleibt die Bildschirmbeleuchtung aktiv so lange apemap im Vordergrund ist. Das erh\u00f6ht jedoch den Akku-Verbrauch erheblich.",
          PropertyTypeInfo.NoValidator, 
          this);
        PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_DISPLAY_DURATION, PhoneInfo.getPhone().PropertyDisplayDurationDefault, prop_type_display_duration);
    } else {
        PropertyTypeInfo prop_type_display_duration =
            new PropertyTypeInfo(PropertyTypeInfo.GRP_GUI | PropertyTypeInfo.GRP_DEFAULT, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE, "Dauer-Beleuchtung", "Wenn \"ein\" bleibt die Bildschirmbeleuchtung aktiv so lange apemap im Vordergrund ist. Das erh\u00f6ht jedoch den Akku-Verbrauch erheblich.",
          new PropertyValidatorChoice(StringTable.mPropDisplayLightLevels), 
          this);
        PropertyManagerMe.getInstance().setPropertyTypeInfo(PROPERTY_DISPLAY_DURATION, "0", prop_type_display_duration);
    }
    propertyChanged(PROPERTY_DISPLAY_DURATION);

    PropertyManagerMe.getInstance()
    	.setPropertyTypeInfo(PROPERTY_CUR_ITEM_BOLD,
							"true",
							new PropertyTypeInfo(PropertyTypeInfo.GRP_GUI,
		    					PropertyTypeInfo.TYPE_BOOLEAN,
		    					PropertyTypeInfo.FLAG_NO_DELETE | PropertyTypeInfo.FLAG_REQUIRES_RESTART,
								"Akt.Menu-Element Fett",
								"Wenn \"ein\" wird der Text des aktuellen Men\u00fc-Elements mit Fetter Schrift dargestellt."
							)
    );
    // Read after the bold setting is registered, so the fonts follow its stored value.
    // propertyChanged has no branch for that setting, so these fonts keep the value read here.
    FONT_ITEM_SMALL_BOLD  	= getFontBold(Font.SIZE_SMALL);
    FONT_ITEM_MEDIUM_BOLD 	= getFontBold(Font.SIZE_MEDIUM);
    FONT_ITEM_LARGE_BOLD	= getFontBold(Font.SIZE_LARGE);
    
    PropertyManagerMe.getInstance()
    .setPropertyTypeInfo(PROPERTY_USE_TRANSPARENCY,
						"true",
						new PropertyTypeInfo(PropertyTypeInfo.GRP_GUI,
		    					PropertyTypeInfo.TYPE_BOOLEAN,
		    					PropertyTypeInfo.FLAG_NO_DELETE,
								"Transparenz",
								"Wenn eingeschaltet werden Men\u00fceintr\u00e4ge mit halb-transparentem Hintergrund gezeichnet.\n"+
								"Das ist jedoch bei geringf\u00fcgig langsamer und ben\u00f6tigt etwas mehr Speicher.",
								null,
								this
						)
	);
    propertyChanged(PROPERTY_USE_TRANSPARENCY);

    PropertyManagerMe.getInstance()
      .setPropertyTypeInfo(PROPERTY_USE_FULL_SCREEN,
					    			"false",
					    			new PropertyTypeInfo(PropertyTypeInfo.GRP_GUI,
					    					PropertyTypeInfo.TYPE_BOOLEAN,
					    					PropertyTypeInfo.FLAG_NO_DELETE,
											"Ganzer Display",
											"Ganzer Display",
											null,
							  PropertyManagerMe.EXIT_REQUESTED))
											;
  	propertyChanged(PROPERTY_USE_FULL_SCREEN);
    
    
    PropertyManagerMe.getInstance()
    .setPropertyTypeInfo(PROPERTY_USE_SIGNAL,
    			"true",
    			new PropertyTypeInfo(PropertyTypeInfo.GRP_GPS,
    					PropertyTypeInfo.TYPE_BOOLEAN,
    					PropertyTypeInfo.FLAG_NO_DELETE,
						"GPS signalisieren",
						"GPS signalisieren",
						null,
						this
				)
    );
    
    PropertyManagerMe.getInstance()
    .setPropertyTypeInfo(PROPERTY_TRACK_NAVIGATION,
    			"0",
    			new PropertyTypeInfo(PropertyTypeInfo.GRP_TRACK,
    					PropertyTypeInfo.TYPE_INTEGER,
    					PropertyTypeInfo.FLAG_NO_DELETE,
					"Track Navigationspfeil",
					"Track Navigationspfeil",
					new PropertyValidatorChoice(new String[] { "Ein", "Ein(mit Fadenkreuz)", "Aus" }),
					PropertyManagerMe.EXIT_REQUESTED)
    );
    
    propertyChanged(PROPERTY_USE_SIGNAL);
    // The canvas must exist before the pointer check and the size getters below, since all of them
    // read it.
    mLayerCanvas = new LayerCanvas();

    // The perspective setting is registered only on devices with pointer events.
    TOUCH_SUPPORT = mLayerCanvas.hasPointerEvents();
    if (TOUCH_SUPPORT)
    {
      PropertyManagerMe.getInstance()
        .setPropertyTypeInfo(PROPERTY_PERSPECTIVE_VIEW,
						"0",
						new PropertyTypeInfo(PropertyTypeInfo.GRP_DEFAULT | PropertyTypeInfo.GRP_MAP,
		    					PropertyTypeInfo.TYPE_INTEGER,
		    					PropertyTypeInfo.FLAG_NO_DELETE,
								"Perspektivische Darstellung",
								"Perspektivische Darstellung",
								new PropertyValidatorChoice(new String[] { "3D", "2.5D" }),
								this
						)
		);
      propertyChanged(PROPERTY_PERSPECTIVE_VIEW);
    }
    
    // Example: 240x320 is within 400 but not within 220 and gives 2; 176x208 gives 1; 480x800
    // gives 3.
    if (this.getHeight() <= 400 && getWidth() <= 400) {
        if (this.getHeight() <= 220 && getWidth() <= 220) {
            mDisplaySize = 1 /* SMALL */;
        } else {
            mDisplaySize = 2 /* MEDIUM */;
        }
    } else {
        mDisplaySize = 3 /* LARGE */;
    }
	}
    

	/**
	 * Plain when the setting reads false; bold when it reads true or when reading it throws.
	 */
	private static Font getFontBold(int fontSize)
	{
		try {
			if (!PropertyManagerMe.getInstance().getPropertyBool(PROPERTY_CUR_ITEM_BOLD))
				return Font.getFont(0, Font.STYLE_PLAIN, fontSize);
		}
		catch (Exception e)
		{
			
		}
		return Font.getFont(0, Font.STYLE_BOLD, fontSize);
	}

  public static void repaint()
  {
    if (This != null && This.mLayerCanvas != null)
      This.mLayerCanvas.repaint();
  }
  
  /**
   * Releases the canvas and drops the shared instance. Static helpers that check This then do
   * nothing until getInstance or setDefaultDisplay creates a new one.
   */
  public static void initStatic()
  {    
    if (This != null && This.mLayerCanvas != null)
    	This.mLayerCanvas.finalizes();
    This = null;   
  }
  
  public LayerCanvas mLayerCanvas = null;
  
  public static GuiMaster getInstance()
  {
    if (This == null)
      This = new GuiMaster();
    return This;
  }
  
  /**
   * Does nothing when no display is set; otherwise queues call on the display's serial queue.
   */
  public static void callSerially(Runnable call)
  {
    if (This != null && This.mDefaultDisplay != null && This.mDefaultDisplay.mDisplay != null)
    	This.mDefaultDisplay.mDisplay.callSerially(call);
  }
  
  public static void callSeriallyDelayed(Runnable call, int delay_ms)
  {
    if (This != null && This.mDefaultDisplay != null && This.mDefaultDisplay.mDisplay != null)
    	This.callSeriallyDelayedMember(call, delay_ms);
  }
  
  /**
   * A delay of 0 or less queues the runnable at once. Otherwise a TimerTask with delay_ms is given
   * to Executor and goes back through callSerially, so the runnable still runs on the display's
   * queue and is dropped if the display is gone by then.
   */
  private void callSeriallyDelayedMember(final Runnable call, int delay_ms)
  {
  	if (delay_ms <= 0) {
  		this.mDefaultDisplay.mDisplay.callSerially(call);
  	} else {
	  	Executor.exec(
	  			new TimerTask() {
					public void run() {
							GuiMaster.callSerially(call);
					}
			    }
	    		, 0
	    		, delay_ms
	    		);
  	}
  }
  
  /**
   * Always goes through an Executor task before queuing, instead of queuing from the calling
   * thread.
   */
  public static void callSeriallyEnforceQueuing(final Runnable call)
  {
    Executor.exec(new Runnable() { 
    	public void run() {
    		GuiMaster.callSerially(call); 
    	}});
  }
  
  /**
   * Creates the instance if needed and replaces its display wrapper. A failing BackLight lookup is
   * logged and leaves mBackLight as it was. DIALOG_ICONS is only ever switched on here.
   */
  public static void setDefaultDisplay(Display display)
  {
	 This = getInstance();
    This.mDefaultDisplay = new DisplayWrapper(display);
    
  		try
  		{
  			This.mBackLight = BackLight.getInstance(This.mDefaultDisplay.getDisplay());
  		}
  		catch (Exception ex) {
  		  		Log.logErrorNoUi(" BackLight:", ex);
  		}

		ALPHA_SUPPORT = (BackLight.LightMode == 1 || BackLight.LightMode == 3);
		  		
		if (PhoneInfo.getPhone().IsFlagSet(16))
			DIALOG_ICONS = true;
  }
  
  /**
   * Sets the display on first use when the application object is a MIDlet; otherwise the result
   * may be null.
   */
  public static DisplayWrapper getDefaultDisplay() { 
	  GuiMaster m = GuiMaster.getInstance();
	  if (m.mDefaultDisplay == null) {
		  // Get default display if not already done.
		  if (Application.getInstance() instanceof MIDlet)
			  GuiMaster.setDefaultDisplay(Display.getDisplay((MIDlet)Application.getInstance()));
	  }
	  
	  return m.mDefaultDisplay;
  }

  
  public static void setLayerCanvasDisplay()
  {
    getDefaultDisplay().setCurrent(GuiMaster.getInstance().mLayerCanvas);
  }
  
  public static Displayable getLayerCanvasDisplay()
  {
	return GuiMaster.getInstance().mLayerCanvas;
  }
  
  /**
   * mBackLight must be set before this is called.
   */
  public void enableBackLight()
  {
    This.mBackLight.light();
  }
  
  /**
   * Applies the stored display-light value again; any exception is logged rather than thrown.
   */
  public void backLightDefault()
  {
	  try {
		propertyChanged(PROPERTY_DISPLAY_DURATION);
	  } catch (Exception e) {
		  		Log.logErrorNoUi("backLightDefault() " + e);
	  }
  }
    
  /**
   * For display light, "false" or "0" turns the light off, "1" sets level 50, and anything else,
   * such as "true" or "2", sets level 100. In those last two cases the light is then switched on.
   * This branch is skipped without a backlight, and names not listed here are ignored.
   */
  @Override
  public void propertyChanged(String name) throws Exception
  {
    if (name.equals(PROPERTY_DISPLAY_DURATION) && This.mBackLight != null)
    {
		final String val = PropertyManagerMe.getInstance().getProperty(name);
		if ("false".equals(val) || "0".equals(val))
		{
			This.mBackLight.noLight();
		}
		else 
		{
			if ("1".equals(val))
			{
				This.mBackLight.setLevel(50);
			}
			else 
			{
				This.mBackLight.setLevel(100);
			}
			This.mBackLight.light();
		}
    }
	else if (name.equals(PROPERTY_USE_TRANSPARENCY))
	{
		TransparentRectangle.setUseTransparency(PropertyManagerMe.getInstance().getPropertyBool(name));
	}
    else if (name.equals(PROPERTY_USE_FULL_SCREEN))
    {
      // Only the exact string "true" enables it; null or any other text gives false.
      FULL_DISPLAY = "true".equals(PropertyManagerMe.getInstance().getProperty(name));
    }
    else if (name.equals(PROPERTY_USE_SIGNAL))
    {
      SIGNAL_DISPLAY = "true".equals(PropertyManagerMe.getInstance().getProperty(name));
    }
  }
  
  /**
   * Full-display mode ignores mTopOffset and starts the perspective at 0.
   */
  public void initPerspective()
  {
    if (FULL_DISPLAY)
      GraphicsEx.initPerspective(mLayerCanvas.getScreenWidth(),mLayerCanvas.getScreenHeight(),0);
    else
      GraphicsEx.initPerspective(mLayerCanvas.getScreenWidth(),mLayerCanvas.getScreenHeight(),mTopOffset);
  }
  
  /**
   * Time of the last isDoubleClick call; it starts at 0, so the first call returns false.
   */
  private static long mLastUpdateTime = 0;
  
  /**
   * Every call moves the stamp and returns true when the previous call was under 500 ms ago. Three
   * calls 200 ms apart, with none shortly before, give false, true, true.
   */
  public static boolean isDoubleClick()
  {
    long stamp_ms = System.currentTimeMillis();
    long duration_ms = stamp_ms - mLastUpdateTime;
    mLastUpdateTime = stamp_ms;
    return duration_ms < 500;
  }
  
  /**
   * This method and noLight require mBackLight to be set.
   */
  public static void light()
  {
    This.mBackLight.light();
  }
  
  public static void noLight()
  {
    This.mBackLight.noLight();
  }
  
  public static void soundInfo() {
	  soundInfo(AlertType.INFO, true);
  }
  
  /** Handle displayed alert: play it's sound and (optionally) make the vibration
   * 
   * @param tp
   * @param vibrate should we make a vibration at the same time
   */
  public static void soundInfo(AlertType tp, boolean vibrate) {
	  // Silent when the signal setting is off; the vibration lasts 1000 ms.
	  if (GuiMaster.SIGNAL_DISPLAY) {
		  tp.playSound(This.mDefaultDisplay.mDisplay);
		  if (vibrate)
			  GuiMaster.getInstance().mDefaultDisplay.mDisplay.vibrate(1000);
	  }
  }
  
  
};
