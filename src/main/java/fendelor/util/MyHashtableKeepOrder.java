package fendelor.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Records keys in first-insertion order. get, put and keys are redirected to the table mHash and
 * the vector mKeys, so keys(), and save in MyHashtable, enumerate in that order.
 */
public class MyHashtableKeepOrder extends MyHashtable
{

    MyHashtable mHash = new MyHashtable();
    Vector      mKeys = new Vector();
    
    public void clear()
    {
        mHash.clear();
        mKeys.removeAllElements();
    }
     
    public Object get(Object key)
    {
        return mHash.get(key);
    }
    
    public Object put(Object key,Object object)
    {
        Object o;
        // Replacing the value of a key already present keeps its original position in mKeys.
        if (mHash.get(key)==null)
        {
            // bei neuem Schlüssel auch aufnehmen
            o=mHash.put(key,object);
            mKeys.addElement(key);
        }
        else
        {
            o=mHash.put(key,object);
        }
        return o;
    }
    
    public Enumeration keys()
    {
        return mKeys.elements();
    }
    
        
}
