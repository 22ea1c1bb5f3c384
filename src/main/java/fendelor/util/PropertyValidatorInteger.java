/*
 * Checks that a property string parses as an int and, when a range is set, lies within it, storing
 * a German error message on failure.
 */
package fendelor.util;

/**
 * Validates integer property values.
 * 
 */
public class PropertyValidatorInteger extends PropertyValidator
{

    /**
     * With both bounds left at 0 the range check is off, since it runs only when min is below max.
     */
    private int mMinValue = 0;

    private int mMaxValue = 0;
    /**
     * When true, the value 0 passes even if it lies outside the range.
     */
    private boolean mZeroReset;

    public PropertyValidatorInteger()
    {
    }
    
    public PropertyValidatorInteger(int min_value, int max_value)
    {
        mMinValue = min_value;
        mMaxValue = max_value;
    }
    public PropertyValidatorInteger(int min_value, int max_value, boolean zeroReset)
    {
        mMinValue = min_value;
        mMaxValue = max_value;
        mZeroReset = zeroReset;
    }

    public boolean validateValue(String value_str)
    {
        boolean ret = true;
        try 
        {
            int value = Integer.parseInt(value_str);
            // Bounds are inclusive. With 1..100 and zero reset on, "0" passes, "150" fails the max
            // check, and "abc" fails on parsing.
            if (mMinValue < mMaxValue && !(mZeroReset && value == 0))
            {
                if (value < mMinValue)
                {
                    setLastErrorInfo(StringHelper.replaceVariables("Ungültiger Wert \"@\"! musss größer gleich \"@\" sein.", new String[] {value_str, "" + mMinValue}));
                    ret = false;
                }
                else if (value > mMaxValue)
                {
                    setLastErrorInfo(StringHelper.replaceVariables("Ungültiger Wert \"@\"! muss kleiner al \"@\" sein.", new String[] {value_str, "" + mMaxValue}));
                    ret = false;
                }
            }
        }
        catch (Exception e) 
        {
            setLastErrorInfo(StringHelper.replaceVariables("Ungültiger Wert \"@\"! @", new String[] {value_str, e.getMessage()}));
            ret = false;
        }
        return ret;
    }

}
