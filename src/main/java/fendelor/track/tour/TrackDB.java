/*
 * Constants for tour search: search modes and filter choices for difficulty, distance, duration,
 * tour type and sort order, plus helpers that map a type index to its name or icon. For
 * difficulty, distance, duration and sort, a label array and a value array of the same length sit
 * side by side, so label i selects value i.
 */
package fendelor.track.tour;

import javax.microedition.lcdui.Image;

import fendelor.util.Icons;

public class TrackDB
{
	public static final String ServerSearchUrl = "http://lic.example/tracks/DemoTrackSearch.jsp";

	// Search-Mode
	public static final int SEARCH_MODE_POS = 0;
	public static final int SEARCH_MODE_GPS = 1;
	public static final int SEARCH_MODE_TOUR_NAME = 2;
	public static final int SEARCH_MODE_ORTS_NAME = 3;
	
	/**
	 * Labels indexed by the SEARCH_MODE_ constants.
	 */
	public static final String[] SEARCH_MODE_STRINGS = {
			// Search_Mode_POS_s
			"Aktuelle Karten-Position",
			// Search_Mode_GPS_s
			"Aktuelle GPS-Position",
			// Search_Mode_TOUR_NAME_S
			"Tourenname",
			// String SEARCH_POI_ORTS_NAME_S
			"Ortsname"
			};

	/**
	 * The same labels minus the place-name mode; it is built by indexing with the constants, so it
	 * follows them if they change.
	 */
	public static final String[] SEARCH_MODE_STRINGS_OFFLINE = {
			SEARCH_MODE_STRINGS[SEARCH_MODE_POS],
			SEARCH_MODE_STRINGS[SEARCH_MODE_GPS],
			SEARCH_MODE_STRINGS[SEARCH_MODE_TOUR_NAME]
			};
    
    // Difficulty
    public static final int DIFFICULTY_NO = 0;
    public static final int DIFFICULTY_EASY = 1;
    public static final int DIFFICULTY_MEDIUM = 2;
    public static final int DIFFICULTY_HARD = 3;

    public static final String[] DIFFICULTY =
    {
		"egal",
        "leicht",
        "mittel",
        "schwer"
    };
    
    /**
     * Equal to the indices, so DIFFICULTY_VAL[i] is i.
     */
    public static final int[] DIFFICULTY_VAL =
	{
    	0,
    	1,
    	2,
    	3
	};
    
    // Distance
    public static final int DISTANCE_NO = 0;

    public static final String[] DISTANCE =
    {
        "egal",
        "5 km",
        "20 km",
        "50 km",
        "100 km"
    };
    
    /**
     * DISTANCE_VAL[i] is the number in label i, e.g. index 2 gives "20 km" and 20; index 0
     * ("egal") gives 0.
     */
    public static final int[] DISTANCE_VAL =
	{
    	0,
    	5,
        20,
        50,
        100
	};
    
    // Duration
    public static final int DURATION_NO = 0;
    
    public static final String[] DURATION =
    {
        "egal",
        "bis 1h",
        "bis 2h",
        "bis 4h",
        "mehr als 4h"
    };
    
    /**
     * The last entry pairs with "mehr als 4h"; the others match the hours in their labels.
     */
    public static final int[] DURATION_VAL =
	{
    	0,
        1,
        2,
        4,
        1000
	};

	// Type
	public static final int TYPE_NO = 0;
	/**
	 * The type constants are distinct powers of two, so several can be combined in one int with
	 * bitwise OR and tested with AND.
	 */
	public static final int TYPE_WANDERN = 1;
	public static final int TYPE_BIKEN = 2;
	public static final int TYPE_RADFAHREN = 4;
	public static final int TYPE_SKITOUREN = 8;
	public static final int TYPE_NORDIC_WALKING = 16;
	public static final int TYPE_REITEN = 32;
	public static final int TYPE_RODELN = 64;
	public static final int TYPE_SCHNEEESCHUH = 128;
	public static final int TYPE_SNOWBOARD = 256;
	public static final int TYPE_KLETTERN = 512;
	public static final int TYPE_KLETTERSTEIG = 1024;

	public static final int TYPE_BARRIEREFREI = 2048;

    /**
     * Row 0 holds names and row 1 icon file names for the first four types.
     */
    public final static String TYPE[][] = {
			{
	    		"Wandern",
	    		"Mountainbiken",
	    		"Radfahren",
	    		"Skitouren"
	    	},
	    	{
	    		"wandern.png",
	    		"mtb.png",
	    		"rad.png",
	    		"ski.png"
	    	}
	};

	/**
	 * Extended form of TYPE covering the first eleven type constants; column i pairs with
	 * TYPE_VAL[i].
	 */
	public final static String TYPE_EX[][] = {
			{
	    		"Wandern",
	    		"Mountainbiken",
	    		"Radfahren",
	    		"Skitouren",
    			"Nordic Walking",
    			"Reiten",
    			"Rodeln",
    			"Schneeschuh",
    			"Snowboard",
    			"Klettern",
    			"Klettersteig"
	    	},
	    	{
	    		"wandern.png",
	    		"mtb.png",
	    		"rad.png",
	    		"ski.png",
	    		"walking.png",
	    		"reiten.png",
	    		"rodeln.png",
	    		"sschuh.png",
	    		"board.png",
	    		"klettern.png",
	    		"klettersteig.png"
	    	}
	};

    /**
     * Flag values in the column order of TYPE_EX, plus TYPE_BARRIEREFREI as a twelfth entry that
     * has no name or icon there.
     */
    public final static int[] TYPE_VAL = {
		TrackDB.TYPE_WANDERN, 
		TrackDB.TYPE_BIKEN, 
		TrackDB.TYPE_RADFAHREN, 
		TrackDB.TYPE_SKITOUREN,
		TrackDB.TYPE_NORDIC_WALKING,
		TrackDB.TYPE_REITEN,
		TrackDB.TYPE_RODELN,
		TrackDB.TYPE_SCHNEEESCHUH,
		TrackDB.TYPE_SNOWBOARD,
		TrackDB.TYPE_KLETTERN, 
		TrackDB.TYPE_KLETTERSTEIG,
		TrackDB.TYPE_BARRIEREFREI
	};
    
    // Sort
    public static final int SORT_NO = 0;
    public static final int SORT_BY_NAME = 1;
    public static final int SORT_BY_SCHWIERIGKEIT = 2;
    public static final int SORT_BY_HOEHENMETER = 3;
    public static final int SORT_BY_ERLEBNIS = 4;

    public static final String[] SORT =
    {
        "egal",
        "Name",
        "Schwierigkeit",
        "Höhenmeter",
        "Erlebniswert"
    };
    
    /**
     * Equal to the SORT_ constants at each index.
     */
    public static final int[] SORT_VAL =
	{
    	0,
        1,
        2,
        3,
        4
	};
    
    
    /**
     * A negative index gives null; an index past the last TYPE_EX column throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Image getTypeIcon(int typeIdx)
    {
    	return typeIdx >=0 ? Icons.getIcon(TYPE_EX[1][typeIdx]) : null;
    }
    
    /**
     * A negative index gives an empty string; the upper bound is the same as for getTypeIcon.
     */
    public static String getTypeString(int typeIdx)
    {
    	return typeIdx >=0 ? TYPE_EX[0][typeIdx] : "";
    }
}
