/*
 * A MyHashtable whose text form is a list of ';'-separated key=value pairs. fromString clears the
 * table and refills it, and toString writes each pair wrapped in double quotes and followed by
 * ';'.
 */
package fendelor.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class ParameterHash extends MyHashtable
{

    public ParameterHash()
    {
        
    }
    
    public ParameterHash(String params)
    {
      fromString(params);
    }
    
    public void fromString(String str)
    {
        fillHashFromString(this,str);
    }
        
    public String toString()
    {
        return createStringFromHash(this);
    }
    
    static public void fillHashFromString(Hashtable ht,String str)
    {
        ht.clear();
        String[] elems = StringHelper.split(str,';',-1);
        for (int i=0;i<elems.length;i++)
        {
            String[] pair = StringHelper.split2(elems[i],'=');
            if (pair.length>0)
            {
                // A piece without '=' is kept with an empty value: "a;b=2" gives a="" and b="2".
                if (pair.length<2) ht.put(pair[0],"");
                else
                    ht.put(pair[0],pair[1]);
            }
        }
    }
    
    static public String createStringFromHash(Hashtable ht)
    {
        Enumeration myenum = ht.keys();
        StringBuffer ret = new StringBuffer();
        while (myenum.hasMoreElements())
        {
            // Keys and values must be Strings, since other types fail these casts. Example: a=1 is
            // written as "a=1";.
            String key = (String)myenum.nextElement();
            ret.append("\"");
            ret.append(key);
            ret.append("=");
            ret.append((String)ht.get(key));
            ret.append("\";");
        }
        return ret.toString();
    }
    
    
}
