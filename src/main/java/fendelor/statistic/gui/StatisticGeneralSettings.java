/*
 * Keeps the statistic settings as public fields that mirror the property manager. initProperties
 * registers each setting with its type, default, validator and this object as listener, then calls
 * propertyChanged for it so the field starts filled. propertyChanged picks the field by property
 * name and parses the stored value into it. getInstance creates the single instance lazily and
 * runs initProperties on creation. setMovementType only writes the property; mMovementType is
 * refreshed in propertyChanged.
 */
package fendelor.statistic.gui;

import fendelor.util.IPropertyListener;
import fendelor.util.Log;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;
import fendelor.util.PropertyValidatorChoice;
import fendelor.util.PropertyValidatorInteger;

public class StatisticGeneralSettings implements IPropertyListener
{
	/**
	 * Defaults are strings because the property manager receives values as strings.
	 */
	private static final String DEFAULT_PAGESWAPPING 	= "0";
	private static final String DEFAULT_SEX 			= "Mann";
	private static final String DEFAULT_WEIGHT 			= "75";
	private static final String DEFAULT_SIZE 			= "180";
	private static final String DEFAULT_AGE 			= "25";
	private static final String DEFAULT_STILL 			= "false";
	
	private static StatisticGeneralSettings 	This 	= null;
	
	/**
	 * Time in milliseconds, converted from the seconds setting in propertyChanged. A value of 0
	 * means no timed page swap in StatisticOverlay2.
	 */
	public long 	mSlideTime 			= 0;
	
	public boolean 	mSwapping 			= false;
	/**
	 * True only when the stored value is exactly "Mann"; any other value gives false.
	 */
	public boolean 	mPropertySex; 	// Mann: true Frau false
	public int 		mPropertyKilo 		= 0;
	public int 		mPropertySize 		= 0;
	public int 		mPropertyAge 		= 0;
    /**
     * Holds TYPE_WANDERN or TYPE_BIKEN as read from the "Aktivität" property.
     */
    public int 		mMovementType 		= 0;
    public final static int TYPE_WANDERN	= 0;
    public final static int TYPE_BIKEN		= 1;
    
	public void setMovementType( int t )
	{
		// The int is stored as its decimal text. Failures are logged, and the field is left
		// unchanged.
		try { PropertyManagerMe.getInstance().setProperty("Aktivität", "" + t );
		    } catch( Exception ex ){ Log.logErrorNoUi("Aktivität",(Throwable)ex); } 
	}
	
	// property view mechanism
	public void propertyChanged(String _name) throws Exception
	{
		// Any exception is caught here and printed, and the field keeps its old value. Examples
		// are a NumberFormatException from a non-numeric or null value, or a null "Geschlecht"
		// value.
		try
		{
			if( _name.equals("Aktivität"))
			{
				mMovementType = PropertyManagerMe.getInstance().getPropertyInt("Aktivität");
				// Negative values are clamped to 0, which is TYPE_WANDERN.
				if( mMovementType < 0 )
					mMovementType = 0;
			}
			else if( _name.equals("Aktivierung von auto. Seitenwechsel"))
			{
				if( PropertyManagerMe.getInstance().getPropertyBool("Aktivierung von auto. Seitenwechsel") )
					mSwapping = true;
				else 
					mSwapping = false;
			}
			else
			{
				// Other names are read as raw strings. A name that matches none of the checks
				// below reads the property but changes no field.
				String str = PropertyManagerMe.getInstance().getProperty(_name);
				
				if( _name.equals("Seitenwechselgeschwindigkeit ( s )"))
				{
					// A stored "20" gives 20 * 1000 = 20000 ms. A missing value falls back to
					// 15000 ms, and the default "0" gives 0.
					if( str != null )
						mSlideTime = Long.parseLong(str) * 1000;
					else
						mSlideTime = 15 * 1000;
				}
				else if( _name.equals("Körpergewicht ( kg )"))
					mPropertyKilo = Integer.parseInt(str);
				else if( _name.equals("Körpergröße ( cm )"))
					mPropertySize = Integer.parseInt(str);
				else if( _name.equals("Alter ( J )"))
					mPropertyAge = Integer.parseInt(str);
				else if( _name.equals("Geschlecht"))
				{
					if( str.equals("Mann")) mPropertySex = true;
					else mPropertySex = false;
				}
			}
		}
		catch( Exception _e){ _e.printStackTrace(); }			
	}
		
	public static StatisticGeneralSettings getInstance()
	{
		// The instance is created under the class lock on the first call, and the second check
		// inside stops two racing callers from each creating one. initProperties runs straight
		// after the assignment.
		if( This == null )
		synchronized ( StatisticGeneralSettings.class)
		{
			if( This == null )
			{
				This = new StatisticGeneralSettings();
				This.initProperties();
			}
		}
		
		return This;
	}
	
	public void initProperties()
	{
		try
		{
			// This one integer validator is shared by slide time, weight, size and age.
			PropertyValidatorInteger  		validator_integer 	= new PropertyValidatorInteger(1,100000,false);
			PropertyValidatorChoice  		validator_choice 	= new PropertyValidatorChoice();
			PropertyValidatorChoice  		validator_sex 		= new PropertyValidatorChoice( new String[]{"Mann","Frau"});
		
			PropertyManagerMe.getInstance().setPropertyTypeInfo( "Seitenwechselgeschwindigkeit ( s )", DEFAULT_PAGESWAPPING ,new PropertyTypeInfo(PropertyTypeInfo.GRP_STATISTIC, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE, "Seitenwechselgeschwindigkeit ( s )" , "Dieser Wert lägt die Schnelligkeit der Seitenwechsel für die Statistikwerte in der Cockpitansicht fest!", validator_integer, this));
			// Each registration is followed by propertyChanged on the same name, so the matching
			// field holds the stored or default value at once.
			propertyChanged( "Seitenwechselgeschwindigkeit ( s )" );
			
			PropertyManagerMe.getInstance().setPropertyTypeInfo( "Aktivierung von auto. Seitenwechsel", "false" ,new PropertyTypeInfo(PropertyTypeInfo.GRP_STATISTIC, PropertyTypeInfo.TYPE_BOOLEAN, PropertyTypeInfo.FLAG_NO_DELETE, "Aktivierung von auto. Seitenwechsel" , "Mit dieser Option können sie das automatische Wechsel der Statistikwerte aktvieren und deaktivieren!", PropertyTypeInfo.NoValidator, this));
			propertyChanged( "Aktivierung von auto. Seitenwechsel" );
			
			PropertyManagerMe.getInstance().setPropertyTypeInfo( "Geschlecht", DEFAULT_SEX ,new PropertyTypeInfo(PropertyTypeInfo.GRP_STATISTIC, PropertyTypeInfo.TYPE_STRING, PropertyTypeInfo.FLAG_NO_DELETE, "Geschlecht" , "Dieser Wert beinhaltet das Geschlecht eines Benutzers.", validator_sex, this));
			propertyChanged( "Geschlecht" );
			
			PropertyManagerMe.getInstance().setPropertyTypeInfo( "Körpergewicht ( kg )", DEFAULT_WEIGHT ,new PropertyTypeInfo(PropertyTypeInfo.GRP_STATISTIC, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE, "Körpergewicht ( kg )" , "Dieser Wert beinhaltet das Körpergewicht des Benutzers. Er wird für die Berechnung für die verbrauchten Kalorien benötigt!", validator_integer, this));
			propertyChanged( "Körpergewicht ( kg )" );
			              																																									    
			PropertyManagerMe.getInstance().setPropertyTypeInfo( "Körpergröße ( cm )", DEFAULT_SIZE ,new PropertyTypeInfo(PropertyTypeInfo.GRP_STATISTIC, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE, "Körpergröße ( cm )" , "Dieser Wert beinhaltet die Körpergröße des Benutzers. Sie wird für die Berechnung für die verbrauchten Kalorien benötigt!", validator_integer, this));
			propertyChanged( "Körpergröße ( cm )" );
			              																																									    
			PropertyManagerMe.getInstance().setPropertyTypeInfo( "Alter ( J )", DEFAULT_AGE ,new PropertyTypeInfo(PropertyTypeInfo.GRP_STATISTIC, PropertyTypeInfo.TYPE_INTEGER, PropertyTypeInfo.FLAG_NO_DELETE, "Alter ( J )" , "Dieser Wert beinhaltet das Alter des Benutzers. Er wird für die Berechnung für die verbrauchten Kalorien benötigt!", validator_integer, this));
			propertyChanged( "Alter ( J )" );	
			
			// Activity is registered as listener-only with default "0" and no display texts, so it
			// reaches propertyChanged like the others.
			PropertyManagerMe.getInstance().setPropertyTypeInfo( "Aktivität", "0" ,PropertyTypeInfo.ListenerOnly(PropertyTypeInfo.TYPE_INTEGER,this) );
			propertyChanged( "Aktivität" );
		}
		catch (Exception e) { e.printStackTrace(); }
		
	}
}
