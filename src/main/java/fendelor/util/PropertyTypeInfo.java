/*
 * Describes how one property is grouped, typed, flagged, titled and checked, and maps colour
 * indexes to colour values. Group ids are bit flags, so one property can belong to several groups,
 * which PropertyManagerMe filters with a bitwise AND; flags are bit flags too. The main
 * constructor picks a validator from the type. An integer type gets a shared integer validator
 * when none is given. A colour type is stored as an integer type with a choice validator over the
 * colour names, so colours are saved as indexes.
 */
package fendelor.util;

import javax.microedition.lcdui.Command;

public class PropertyTypeInfo
{
    public static final int GRP_NO       = 0;
    
    /**
     * Works on all groups
     */
    public static final int GRP_ANY      = -1;
    
    public static final int GRP_TRACK    = 2;
    
    public static final int GRP_WAYPOINT = 4;
    
    public static final int GRP_COM      = 32;
    
    public static final int GRP_GUI      = 256;
    
    public static final int GRP_DEFAULT  = 64;
    
    public static final int GRP_PLUGIN   = 128;
    
    public static final int GRP_STATISTIC = 512;
    
    public static final int GRP_LIC       = 1024;
    
    public static final int GRP_MAP       = 16;
    
    public static final int GRP_GPS       = 8;
    
    public static final int GRP_MEM       = 2048;
    
    public static final int GRP_EX_INC      = 16384;
    
    
    public static final byte USED_GRP       = 1;    
    
    public static final int TYPE_STRING   = 1;
    public static final int TYPE_BOOLEAN  = 2;
    public static final int TYPE_INTEGER  = 3;
    public static final int TYPE_FILE     = 4;
    public static final int TYPE_COLOR    = 5;
    public static final int TYPE_DIRECTORY    = 6;
    
    public static final int FLAG_NONE            = 0;
    
    /**
     * Hidden to the user
     */
    public static final int FLAG_HIDDEN          = 1;
    
    /**
     * Deletion is not possible
     */
    public static final int FLAG_NO_DELETE       = 2;
    
    /**
     * Editing is not possible
     */
    public static final int FLAG_NO_EDIT         = 4;
    
    /**
     * On editing this property, a restart is required
     */
    public static final int FLAG_REQUIRES_RESTART= 8;

    /**
     * Combines its own bit with FLAG_NO_EDIT, so any check for FLAG_NO_EDIT also matches this
     * flag.
     */
    public static final int FLAG_EXPLICIT_EDIT   = 16|FLAG_NO_EDIT;
    
    public static final PropertyValidator NoValidator = null;
    
    /**
     * Shared info for an ungrouped, non-editable string property with an empty title and text.
     */
    public static final PropertyTypeInfo NoGrp = new PropertyTypeInfo(GRP_NO, TYPE_STRING, FLAG_NO_EDIT, "", "");
    
    /**
     * Empty at start; initStatic resets both arrays to empty again.
     */
    public static int [] GRP_EX = new int[] {};
    public static Command [] GRP_EX_CMD = new Command[]{};

    /**
     * Name i corresponds to entry i of COLORS; the colour choice validator accepts either a name
     * or its index.
     */
    private static final String [] COLOR_NAMES = new String[]
    {
        "Magenta", "Rot", "Blau", "Grün", "Gelb", "Orange", "Schwarz", "Weiß"
    }
    ;
    private static final int [] COLORS = new int[]
    {
        0xA0F020F0, 0xA0F01F03, 0xA00000F0, 0xA04BFF04, 0xA0F9F003, 0xFFFD7B1C, 0xFF000000, 0xFFFFFFFF
    }; 
    
    private static PropertyValidatorInteger mIntegerValidator = new PropertyValidatorInteger();
    private static PropertyValidatorChoice mColorValidator    = new PropertyValidatorChoice(COLOR_NAMES);
    
    
    public int mGroupId;
    public int mType;
    public int mFlags;
    public String mTitle;
    public String mInfo;
    PropertyValidator mValidator;
    IPropertyListener mListener;
    
    /**
     * Builds info with no group, empty texts and no explicit validator, used to attach a listener;
     * deletion is blocked. Integer and colour types still receive their default validator from the
     * constructor.
     */
    public static PropertyTypeInfo ListenerOnly(int type, IPropertyListener listener)
    {
        return new PropertyTypeInfo(GRP_NO, type, FLAG_NO_DELETE, "", "", NoValidator, listener);
    }

    public static void initStatic()
    {
        GRP_EX = new int[] {}; 
        GRP_EX_CMD = new Command[]{};
    }
    
    /**
     * Out-of-range indexes fall back to 0, so both -1 and 8 return the first colour.
     */
    public static int idx2color(int idx)
    {
        if (idx < 0 || idx >= COLORS.length)
        {
            idx = 0;
        }
        return COLORS[idx];
    }
    
    public PropertyTypeInfo(int group_id, int type, int flags, String title, String info, PropertyValidator property_validator, IPropertyListener listener)
    {
        mGroupId = group_id;
        mType = type;
        mFlags = flags;
        mInfo = info;
        mTitle = title;
        mValidator = property_validator;
        // Order matters: the colour check runs after the integer default and overrides any
        // validator passed in. A TYPE_COLOR info therefore always ends up as TYPE_INTEGER with the
        // colour choice validator.
        if (mValidator == null && mType == TYPE_INTEGER)
        {
            mValidator = mIntegerValidator;
        }
        if (mType == TYPE_COLOR)
        {
            mType = TYPE_INTEGER;
            mValidator = mColorValidator;
        }
        mListener = listener;
    }
    
    public PropertyTypeInfo(int group_id, int type, int flags, String title, String info, PropertyValidator property_validator)
    {
        this(group_id, type, flags, title, info, property_validator, null);
    }
    
    public PropertyTypeInfo(int group_id, int type, int flags, String title, String info)
    {
        this(group_id, type, flags, title, info, NoValidator);
    }
    
    public PropertyTypeInfo()
    {
        this(GRP_NO, TYPE_STRING, FLAG_NO_EDIT, "", "");
    }
    
    public String getTypeString()
    {
        String type_str;
        switch (mType)
        {
            case TYPE_STRING:
                type_str = "String";
                break;
            case TYPE_BOOLEAN:
                type_str = "Boolean";
                break;
            case TYPE_INTEGER:
                type_str = "Integer";
                break;
            case TYPE_FILE:
                type_str = "Filename";
                break;
            case TYPE_COLOR:
                type_str = "Color";
                break;
            case TYPE_DIRECTORY:
                type_str = "Directory";
                break;
            default:
                type_str = "Unkown(" + mType + ")";
                break;
        }
        return type_str;
    }
    
    public PropertyValidator getValidator()
    {
        return mValidator;
    }
    
    /**
     * A null validator accepts any value.
     */
    public boolean validate(String value)
    {
        return (mValidator == null ? true : mValidator.validateValue(value));
    }
    
}
