/*
 * A StringAndIndex that can carry a PropertyTypeInfo; the type-info constructor passes a null
 * string and index -1.
 */
package fendelor.util;

class PropertyEntry extends StringAndIndex
{
    PropertyTypeInfo mTypeInfo=null;
    
    public PropertyEntry(String str,int idx)
    {
        super(str,idx);
    }
    
    public PropertyEntry(PropertyTypeInfo property_type_info)
    {
        super(null,-1);
        mTypeInfo = property_type_info;
    }
    
}
