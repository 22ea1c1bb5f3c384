/*
 * Base for property value checks: subclasses return whether a string is acceptable and record the
 * last failure message for display.
 */
package fendelor.util;

public abstract class PropertyValidator
{
    private String mLastErrorInfo;
    
    public PropertyValidator()
    {
    }
        
    public String getLastErrorInfo()
    {
        return mLastErrorInfo;
    }
    
    protected void setLastErrorInfo(String error_info)
    {
        mLastErrorInfo = error_info;
    }
    
    abstract public boolean validateValue(String value_str);
}
