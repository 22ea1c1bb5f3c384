package fendelor.statistic;

import javax.microedition.lcdui.Image;

import fendelor.location.ILocation;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.StringHelper;
import fendelor.util.VectorNS;

/**
 * The abstract class every used StatisticValue has to extend.
 *
 */
public abstract class AStatisticValue {
   
   /**
    * String loaded when the user try to score the Statistic value to a new Statistic
    */
   protected final static String ERROR_MESSAGE1 = "EEROR: StatisticValue has a dependence to another value but has a false position in the vector!";
   
   /**
    * String loaded when the user try to score the Statistic value to a new Statistic but no key value was assigned to this value
    */
   protected final static String ERROR_MESSAGE2 = "ERROR: No key value was assigned to the StatisticValue!";

   /**
    * String loaded when the user try to score the Statistic value to a new Statistic
    */
   protected final static String ERROR_MESSAGE3 = "ERROR: Couldn't get wanted statistic value instance!";
   
   // ---------- Begin Values ---------- //
   /**
    * Information is still valid
    */
   protected final static boolean VALID = true;
   /**
    * Information is not valid anymore
    */
   protected final static boolean INVALID = !VALID;
   /**
    * StatisticValue is enabled
    */
   protected final static boolean ENABLED = true;
   /**
    * StatisticValue is disabled
    */
   protected final static boolean DISABLED = !ENABLED;
   /**
    * Constant used to initiate data value
    */
   protected final static int UNDEFINED = -3000000;
   /**
    * Constant used to initiate data value
    */
   protected final static long UNDEFINED_LONG = -3000000;
   /**
    * Constant used to initiate data value
    */
   protected final static float UNDEFINED_FLOAT = -3000000f;
   // ---------- End Values ---------- //

   private static VectorNS mStoredIconImages = null; //single (static) instances for all images
   /**
    * Maps a key to its icon slot. Keys index this array directly, so a value loading an icon needs
    * a key from 0 to 19.
    */
   private static int[] mStoredIconImagesIdx = null;
   private static String[] mStoredIconNames = null;
   private static int mCurIndex = 0;
   
   /**
    * Uses to get informations 
    */
   protected final static IStatisticProvider mStatisticProvider = StatisticProvider.getInstance();
	/**
	 * Statistic value is still valid
	 */
	protected boolean mIsValid = INVALID;
	/**
	 * Statistic value scale
	 */
	protected int mScale = 1;
	/**
	 * Uses to store the value
	 */
	protected int mUpdateValueInt = UNDEFINED;
	
   //Internals
   /**
    * Stores the description of the StatisticValue  
    */
   private String mDescription = null;
   /**
    * Stores the name of the StatisticValue   
    */
   private String mName = null;
   /**
    * Stores a short name of the StatisticValue   
    */
   private String mShortName = null;
   
   /**
    * Stores the enable state  
    */
   private boolean mIsEnabled = DISABLED;
   /**
    * Stores the key of the StatisticValue   
    */
   private int mKey = UNDEFINED;
	
	
   /**
    * 
    * constructor
    * 
    * @param _key key of the statisticValue
    * @param _name name of the statisticValue
    * @param _description description of the statisticValue
    */
   protected AStatisticValue(int _key, String _name, String _description){
      this.mKey = _key;
      this.mName = _name;
      this.mDescription  = _description;
      this.mIsEnabled = ENABLED;
      this.mIsValid = VALID;
      
      // The first instance creates the shared caches, sized for 20 icons and 20 keys.
      if(mStoredIconImages == null) {
         mStoredIconImages = new VectorNS(20);
         mStoredIconImagesIdx = new int[20];
         mStoredIconNames = new String[20];
      }
      
      String spliti[] = StringHelper.split(mName, 40, 'c');
      if(spliti.length > 0) {
    	  mShortName = spliti[0];
      } else {
    	  mShortName = mName;
      }
      
      // An undefined key is only logged; the instance is still created.
      if(_key == UNDEFINED) {         
         Log.logErrorNoUi(ERROR_MESSAGE2 + " : " + _name);
      }
   }
   
   /**
    * 
    * Receives external property values to process
    * 
    *  @param _property property values to process
    */
   public void updateProperty(String _property) {} //Can be overwritte to get external data from the system

   /**
    * 
    * Receives location updates to process
    * 
    *  @param _location location data to process 
    */
   public abstract void receiveLocationUpdate(ILocation _location);
   
	/**
	 * 
	 * Returns the formated statistic value
	 */
	public String getFromatedValue() {    
		String value;  
		// An unset value is shown as "0.0" whatever the scale is.
		if (mUpdateValueInt != UNDEFINED) {
			if (mScale <= 1) {
				value = String.valueOf(mUpdateValueInt);
		  	} else {
		  		// 1234 with scale 100 gives "12.34", and 12345 with scale 10 gives "1234.5".
		  		value = String.valueOf((float)mUpdateValueInt/(float)mScale);
		  		
		  		int index = value.indexOf('.');
		  		int dec = String.valueOf(mScale).length() -1;
		  		
		  		if (index != -1) {
		  			int length = value.length() - index;
		  			// Cuts rather than rounds to at most two decimal places, so 1000 with scale 3
		  			// (333.33334) becomes "333.33".
		  			if (length > 2) {
		  				value = value.substring(0, index+3);
		  			}		  				  	

		  		} else {
		  			value += '.';
		  			for (int j=0; j<dec; j++){
		  				value += 0;
		  			}
		  		}
		  	}
	  	} else {
	  		value = "0.0";
	  	}
		return value;
	}
	
	/**
	 * 
	 * Returns the updates statistic value
	 * 
	 * @return int value
	 */
	public int getIntValue(){
	  	int value;
	  	if (mUpdateValueInt != UNDEFINED) {
			if (mScale <= 1) {
				value = mUpdateValueInt;
		  	} else {
		  		// Integer division truncates toward zero: 1299 with scale 100 gives 12, and -1299
		  		// gives -12.
		  		value = (mUpdateValueInt/mScale);
		  	}
	  	} else {
	  		value = 0;
	  	}
		return value;
	}
	
	/**
	 * 
	 * Returns the updates statistic value
	 * 
	 * @return float value
	 */
	public float getFloatValue(){
	  	float value;
	  	if (mUpdateValueInt != UNDEFINED) {
			if (mScale <= 1) {
				value = mUpdateValueInt;
		  	} else {
		  		value = ((float)mUpdateValueInt/(float)mScale);
	  		}
	  	} else {
	  		value = 0;
	  	}
		return value;
	}

   /**
    * 
    * Resets the statistic value to its initial state.
    */
   public void reset(){
	   // After reset the value counts as valid again while holding no data, so the getters report
	   // 0.
	   this.mUpdateValueInt = UNDEFINED;
	   this.mIsValid = VALID;
   }
   
   /**
    * 
    * returns the description of the statistic value
    * 
    * @return description as String
    */
   public String getDescription(){
   	return this.mDescription;
   }
   
   /**
	 * 
	 * returns the name of the statistic value
	 * 
	 * @return name as String
	 */
	public String getName(){
		return this.mName;
	}
	
	/**
	 * 
	 * returns the short name of the statistic value
	 * 
	 * @return shortName as String
	 */
	public String getShortName(){
		return this.mShortName;
	}
   
   /**
    * 
    * returns the enabled state of this statisticValue
    * 
    * @return enabled state as boolean (true: if enabled; false: if disabled)
    */
   public boolean isEnabled(){
   	return this.mIsEnabled;
   }
   
   /**
    * 
    * returns the valid state of this statisticValue
    * 
    * @return valid state as boolean (true: if valid; false: if invalid)
    */
   public boolean isValid(){
   	return this.mIsValid;
   }
   
	public int getScale(){
		return this.mScale;
	}
   
   /**
    * 
    * 
    * returns the key of this statisticValue
    * 
    * @return key of this statisticValue as int
    */
   public int getKey(){
   	return this.mKey;
   }
   
	public synchronized Image getImage() {
		// Keys outside the index table give null. A key in range whose icon was never loaded maps
		// to slot 0, because the int array starts zeroed.
		if(mKey < 0 || mKey >= mStoredIconImagesIdx.length || mStoredIconNames[mStoredIconImagesIdx[mKey]] == null) {
			return null;
		}
		return (Image)mStoredIconImages.elementAt(mStoredIconImagesIdx[mKey]);
	}

   /**
    * enables or disables this statisticValue<br>
    * 
    * @param _state to desable statisticValue use false (true: to enable; false: to disable)
    * @return true, if the state was changed; false, if it already had the given state
    */
   protected boolean enable(boolean _state){
   	// Returns false without changing anything when the state already matches.
   	if(this.mIsEnabled == _state){
   		return false;
   	}
   	
   	this.mIsEnabled = _state;
	return true;     
   }
   
   protected AStatisticValue(int _key, String _name, String _description, String _icon) {
      this(_key, _name, _description);
      loadImage(_icon);
   }
   
   protected AStatisticValue(int _key, String _name, String _descritpion, int _scale, String _icon) {
      this(_key, _name, _descritpion);
      // The scale is set after the base constructor. Values with a scale of 1 or less are shown
      // unscaled.
      this.mScale = _scale;
      
      loadImage(_icon);
   }
   
   /**
    * Loads the icon once into the shared cache and maps the key of this value to it
    */
   private synchronized void loadImage(String _icon) {
      // Reuses the slot of an icon name already stored, otherwise takes the first free slot. If
      // all 20 slots hold other names, the key keeps its earlier mapping.
      for(int i = 0; i < mStoredIconNames.length; i++) {
         if(mStoredIconNames[i] == null) {
            mStoredIconNames[i] = _icon;
            Image img = Icons.getIcon(_icon);
            if(img != null) {
               mStoredIconImages.addElement(img); 
            } else {
               // The fallback image is added so the image vector stays aligned index for index
               // with mStoredIconNames.
               mStoredIconImages.addElement(Icons.getIcon("hot_menu.png"));
            }
            
            mStoredIconImagesIdx[mKey] = i;
            break;
         } else {
            if(mStoredIconNames[i].equals(_icon)) {
               mStoredIconImagesIdx[mKey] = i;
               break;
            }
         }
      }
   }
}
