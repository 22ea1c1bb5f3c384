/*
 * Accepts a value that matches one of a fixed list of names ignoring case, or a number inside the
 * list's index range, and converts names to indexes.
 */
package fendelor.util;

/**
 * Property value, which is one of the specified values
 */
public class PropertyValidatorChoice extends PropertyValidator
{
    private String [] mAllowedValues;
    
    public PropertyValidatorChoice()
    {
        mAllowedValues = null;
    }
    
    public PropertyValidatorChoice(String [] allowed_values)
    {
        mAllowedValues = allowed_values;
    }
    
    public String [] getAllowedValues()
    {
        return mAllowedValues;
    }
    
    /**
     * Requires a non-null list. Returns the index of a case-insensitive name match, otherwise the
     * value parsed as a number, otherwise 0. With the colour names, "blau" gives 2, "5" gives 5
     * and "xyz" gives 0. The numeric result is not range-checked here.
     */
    public int value2idx(String value)
    {
        for (int i = 0; i < mAllowedValues.length; i++)
        {
            if (value.equalsIgnoreCase(mAllowedValues[i]) == true)
            {
                return i;
            }
        }
        int ret = 0;
        try 
        {
            ret = Integer.parseInt(value);
        }
        catch (Exception e) 
        {
            
        }
        return ret;
    }
    
    public boolean validateValue(String value_str)
    {
        boolean ret = true;
        // With no list, every value passes. A numeric string is accepted only as an index: with
        // eight names, "7" passes but "8" and "-1" fail. Non-numeric text that matches no name
        // also fails and sets the error text.
        if (mAllowedValues != null)
        {
            for (int i = 0; i < mAllowedValues.length; i++)
            {
                if (value_str.equalsIgnoreCase(mAllowedValues[i]) == true)
                {
                    return ret;
                }
            }
            try 
            {
                int value = Integer.parseInt(value_str);
                if (value >= 0 && value < mAllowedValues.length)
                {
                    return ret;
                }
                setLastErrorInfo(StringHelper.replaceVariables("Ungültiger Wert \"@\"!", new String[] {value_str}));
                ret = false;
            }
            catch (Exception e) 
            {
                setLastErrorInfo(StringHelper.replaceVariables("Ungültiger Wert \"@\"!", new String[] {value_str}));
                ret = false;
            }
        }
        return ret;
    }

}
