/*
 * Converts IMySerialize objects to the text "class name@payload" and back. Decoding splits at '@',
 * creates an instance by name and hands the payload to fromString. One name maps straight to
 * BtGpsReader; all others load through Class.forName and a no-argument constructor.
 */
package fendelor.util;

import fendelor.bluetooth.BtGpsReader;

public class MyObjectSerializer
{
    
    final static char mSeperator = '@';
    
    public static String doObject2String(IMySerialize obj)
    {
        // Example: class a.B whose toString is "x=1" becomes "a.B@x=1".
        return obj.getClass().getName()+mSeperator+obj.toString();
    }
    
    public static IMySerialize doString2Object(String str)
    {
        if (str==null)
            throw new RuntimeException("MyObjectSerializer.doString2Object(null) No String passed!");
        String[] elems = StringHelper.split2(str,mSeperator);
        if (elems.length!=2)
            throw new RuntimeException("Invalid string representation, "+str);
        try
        {
            IMySerialize obj = createObject(elems[0]);
            obj.fromString(elems[1]);
            return obj;
        }
        catch (Exception e)
        {
            // Any failure in creation or in fromString resurfaces as a RuntimeException carrying
            // only the original exception's text.
            throw new RuntimeException(e.toString());
        }
        
    }
    
    private static IMySerialize createObject(String class_name) throws Exception
    {
        if (class_name.equals("fendelor.bluetooth.BtReaderMe")
           )
            return new BtGpsReader();
        else
            return createObjectClassloader(class_name);
    }
    
    private static IMySerialize createObjectClassloader(String class_name) throws Exception
    {
        Class class_object = Class.forName(class_name);   
        // A class not implementing IMySerialize fails this cast, which doString2Object then wraps.
        IMySerialize obj = (IMySerialize)class_object.newInstance();
        return obj;
    }
    
}
