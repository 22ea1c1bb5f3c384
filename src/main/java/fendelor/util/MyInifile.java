/*
 * Parses INI-style text into named sections, each an insertion-ordered MyHashtableKeepOrder stored
 * in mSections. Input comes from a stream, from a reader, or from a file name opened read-only
 * through FileConnection. Key/value pairs before any header belong to the section "global".
 */
package fendelor.util;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import fendelor.io.BufferedReader;

public class MyInifile
{

    MyHashtable mSections =  new MyHashtable();
    
    public MyInifile(InputStream is) throws Exception
    {
    	load(new BufferedReader(is));
    }
    
    public MyInifile(String file_name) throws Exception
    {
    	if (file_name==null)
    		throw new IllegalArgumentException("load(file_name) - file_name==null!");
    	FileConnection fc = (FileConnection)Connector.open(file_name,Connector.READ);
    	if (!fc.exists())
    	{
    		fc.close();
    		throw new RuntimeException("MyInifile(\""+file_name+"\") does not exist!");
    	}
    	
    	// The finally block closes both the stream and the connection, whether loading succeeds or
    	// throws.
    	InputStream is = null;
    	try
    	{
    	      is = fc.openInputStream();
    	      load(new BufferedReader(is));
    	}
    	catch (Exception e)
    	{
    		throw e;
    	}
    	finally
    	{
    		if (is!=null) is.close();
    		if (fc!=null) fc.close();
    	}
    }
    
    public MyInifile(BufferedReader reader) throws Exception
    {
    	load(reader);
    }
    
    private void load(BufferedReader reader) throws Exception
    {
        String section_name = "global";
        // Stays null until a key appears, so a header with no keys creates no section.
        MyHashtable section_hash = null;
        String[] parts;
        for (parts = reader.readProperty();
        (parts!=null);
        parts = reader.readProperty())
        {
            if (parts.length==1)
            {
                // Lines beginning with "--end--" are ignored, so later keys stay in the current
                // section.
                if (!parts[0].startsWith("--end--"))
                {
                    section_name = parts[0];
                    section_hash = null;
                }
            }
            else
            {
                // A repeated header starts a fresh table that replaces the earlier one in
                // mSections, so keys from its first occurrence are lost.
                if (section_hash==null)
                {
                    section_hash = new MyHashtableKeepOrder();    
                    mSections.put(section_name,section_hash);
                }
                section_hash.put(parts[0],parts[1]);
            }
        }
    	
    }

    public MyHashtable getSection(String section_name)
    {
        MyHashtableKeepOrder ret = (MyHashtableKeepOrder)mSections.get(section_name);
        
        return ret;
    }
    
    public String getString(String section_name,String value_name)
    {
        MyHashtable section = getSection(section_name);
        // Returns null when either the section or the key is missing.
        return section!=null?(String)section.get(value_name):null;
    }
    
    
}
