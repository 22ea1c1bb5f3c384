/*
 * A Hashtable for text properties whose typed getters come in pairs. The *Throw form raises
 * RuntimeException for a missing key or an unparsable value, and the plain form falls back to ""
 * or 0. Entries can come from "key=value" pieces of one string or from readProperty pairs of a
 * stream. They are written back as key=value lines in the order keys() enumerates.
 */
package fendelor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class MyHashtable extends Hashtable
{
    
    /**
     * @param init_capacity initial capacity
     */
    public MyHashtable(int init_capacity)
    {
        super(init_capacity);
    }

    public MyHashtable()
    {

    }
    
    public MyHashtable(String str,int sep)
    {
        // Blank pieces are skipped. Every other piece must contain '=', since setValueString
        // throws otherwise.
        String[] parts = StringHelper.split(str, sep, 999);
                            
        for (int i=0;i<parts.length;i++)
        {
        	if (parts[i].trim().length()>0)
        		setValueString(parts[i]);
        }
    }
    

    public String getThrow(String name)
    {
        // Values are returned through toString, so stored non-String values also work.
        Object obj = get(name);
        if (obj==null)
            throw new RuntimeException("Eigenschaft \""+name+"\" Nicht gefunden!");
        return obj.toString();
    }

    public String getString(String name)
    {
        Object obj = get(name);
        if (obj==null)
            return "";
        return obj.toString();
    }

    public int getIntThrow(String name)
    {
        String val = getThrow(name);
        try
        {
            return Integer.parseInt(val);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Eigenschaft \""+name+"\" ist keine ganze Zahl!");
        }

    }

    public int getInt(String name)
    {
        // A missing key, an empty value or text such as "12a" all give 0, which cannot be told
        // apart from a stored 0.
        String val = getString(name);
        if (val==null || val.length()==0)
            return 0;
        else
           try
           {
               return Integer.parseInt(val);
           }
           catch (Exception e)
           {
               return 0;
           }
    }

    public long getLongThrow(String name)
    {
        String val = getThrow(name);
        try
        {
            return Long.parseLong(val);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Eigenschaft \""+name+"\" ist keine ganze Zahl!");
        }

    }

    public long getLong(String name)
    {
        String val = getString(name);
        if (val==null || val.length()==0)
            return 0;
        else
           try
           {
               return Long.parseLong(val);
           }
           catch (Exception e)
           {
               return 0;
           }
    }

    public float getFloatThrow(String name)
    {
        String val = getThrow(name);
        try
        {

            return Float.parseFloat(val);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Eigenschaft \""+name+"\" ist keine Zahl! (Falsches Dezimal Trennzeichen?)");
        }
    }

    public double getDoubleThrow(String name)
    {
        String val = getThrow(name);
        try
        {
            
            return Double.parseDouble(val);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Eigenschaft \""+name+"\" ist keine Zahl! (Falsches Dezimal Trennzeichen?)");
        }
    }
    

    public void setValueString(String key_and_value)
    {
        String[] parts = StringHelper.split2(key_and_value, '=');
        if (parts.length != 2)
            throw new IllegalArgumentException("MyHashtable.setValueString(\""+key_and_value+"\") missing \"=\"?");
        // The key is trimmed but the value is stored as split, so surrounding spaces in the value
        // are kept.
        put(parts[0].trim(), parts[1]);
    }

    public void save(PrintStream pstream) throws IOException
    {
        Enumeration keys_emum = keys();
        while (keys_emum.hasMoreElements())
        {
            Object key = keys_emum.nextElement();
            pstream.println(key+"="+get(key));
            // PrintStream does not throw on write failures, so checking checkError after each line
            // is what turns a failure into an IOException.
            if (pstream.checkError())
                throw new IOException("Hash writing error!");
        }
    }

    public void save(OutputStreamWriter writer) throws IOException
    {
        Enumeration keys_emum = keys();
        while (keys_emum.hasMoreElements())
        {
            Object key = keys_emum.nextElement();
            
            String line = key+"="+get(key);
            // Lines end in CRLF; the writer is neither flushed nor closed here.
            writer.write(line,0,line.length());
            writer.write("\r\n",0,2);
        }
    }


    
    public void load(InputStream dis) throws Exception
    {
        fendelor.io.BufferedReader br = new fendelor.io.BufferedReader(dis);
        String[] p;
        // Pairs are added to the existing entries; a repeated key keeps the last value read.
        for (p=br.readProperty(); p != null; p=br.readProperty())
            put(p[0],p[1]);
    }
    
    
}
