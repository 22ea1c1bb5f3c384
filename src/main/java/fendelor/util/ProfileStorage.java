/*
 * Exports and imports a profile file made of two marker-headed sections: NMS template records and
 * properties. store writes the sections chosen by flags, and load reads line by line, switching
 * mode at each marker. Both pass an anonymous FileIo subclass whose process callback does the
 * work, started by fio.process().
 */
package fendelor.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import fendelor.io.FileIo;
import fendelor.nms.NMS;

public class ProfileStorage
{
	
	/**
	 * Bit flags for store; FLAG_ALL combines both bits.
	 */
	public final static int FLAG_PROPERTIES = 1;
	public final static int FLAG_NMS_TPL = 2;
	public final static int FLAG_ALL = 3;
	
	private static String SECTION_PROPERTIES = "---properties---";
	private static String SECTION_NMS_TPL = "---nms-tpl---";
	
	public static void load(String src_file_name) throws Exception
	{
		FileIo fio = new FileIo(src_file_name,1)
		{
	        protected void process(InputStream istream,
		                            OutputStream ostream,
		                            Object pod) throws Exception
	        {
				fendelor.io.BufferedReader rd = new fendelor.io.BufferedReader(istream);
				// Stays 0 until a marker is seen, so leading lines are ignored; 1 means
				// properties, 2 means NMS records.
				int mode = 0;
				for (String line= rd.readLine();line!=null;line=rd.readLine())
				{
					if (line.equals(SECTION_NMS_TPL))
					{
						mode=2;
						// NMS.deleteAll(256) runs at the marker, before any template line is
						// saved.
						NMS.deleteAll(256);
						continue;
					}
					else
					if (line.equals(SECTION_PROPERTIES))
					{
						mode=1;
						continue;
					}
					
					if (mode==2)
					{
						NMS  nms = new NMS(line);
						try
						{
							nms.save();
						}
						catch (Exception e)
						{
							// A failed save is printed and skipped, and later lines still import.
							e.printStackTrace();
						}
					}
					else
					if (mode==1)
					{
						String[] parts = StringHelper.split(line,'=',2);
						if (parts!=null && parts.length==2)
						{
							String current_value=PropertyManagerMe.getInstance().getProperty(parts[0]);
							// Unchanged values are skipped. Others are set only when the property
							// has type info with a nonzero mGroupId; otherwise they are dropped
							// silently.
							if (current_value!=null && current_value.equals(parts[1]))
							{
								continue;
							}
							PropertyTypeInfo type_info = PropertyManagerMe.getInstance().getPropertyTypeInfo(parts[0]);
							if (type_info!=null && type_info.mGroupId!=0)
								PropertyManagerMe.getInstance().setProperty(parts[0],parts[1]);
						}
					}
				}
	        }
		};
		fio.process();
	}
	
	public static void store(String dst_file_name,int flags) throws Exception
	{
		FileIo fio = new FileIo(dst_file_name,3)
		{
	        protected void process(InputStream istream,
		                           OutputStream ostream,
		                           Object pod) throws Exception
	        {
	           PrintStream ps = new PrintStream(ostream);
	           if ((flags & FLAG_NMS_TPL)>0)
	           {
	        	   ps.println(SECTION_NMS_TPL);
	        	   NMS[] nms = NMS.load();
	        	   for (int i=0;i<nms.length;i++)
	        	   {
	        		   if (nms[i].isTemplate())
	        			   ps.println(nms[i].toString(true,false));
	        	   }
	           }
	           if ((flags & FLAG_PROPERTIES)>0)
	           {
	        	   Enumeration en = PropertyManagerMe.getInstance().getProperties(16777215);
	            	// With a null enumeration neither the marker nor any property is written;
	            	// properties with null values are skipped.
	            	if (en!=null)
	            	{
	            	    ps.println(SECTION_PROPERTIES);
	            	    while (en.hasMoreElements())
	            	    {
	            	        String prop_name = (String)en.nextElement();
	            	        String prop_value = PropertyManagerMe.getInstance().getProperty(prop_name);
	            	        if (prop_value!=null) 
	            	            ps.println(prop_name+"="+prop_value);
	            	    }
	            	}
	           }
	        }
		};
		fio.process();
	}
}
