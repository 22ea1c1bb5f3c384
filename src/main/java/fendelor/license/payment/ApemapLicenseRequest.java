/*
 * Gathers request properties in a table seeded from phone info and renders them, with a command
 * name, as an XML document. The setters and getters only read and write fixed property keys. toXml
 * writes each property as an escaped name/value pair, then appends a deviceid property taken from
 * the application key as hex.
 */
package fendelor.license.payment;

import java.util.Enumeration;

import org.xml.sax.helpers.DefaultHandler;

import fendelor.apps.common.ApplicationKey;
import fendelor.apps.common.PhoneInfo;
import fendelor.util.MyHashtable;
import fendelor.util.StringHelper;

public class ApemapLicenseRequest extends DefaultHandler
{
	private String 			mCommand = null;
	/**
	 * getProperties hands out this table itself, so callers such as the provider's
	 * transferProperties change it directly.
	 */
	private MyHashtable 	mProperties = new MyHashtable();
	
	public ApemapLicenseRequest(String command)
	{
		mCommand = command;
		
		PhoneInfo.getPhone().appendProperties(mProperties);
	}

	public String 		getCommand()
	{
		return mCommand;
	}
	
	public void			setTransactionId(String id)
	{
		mProperties.put("transactionid", id);
	}
	
	public String 		getTransactionId()
	{
		return (String) mProperties.get("transactionid");
	}

	public String 		getContentId()
	{
		String id = (String) mProperties.get("contentid");
		return id==null ? null : id;
	}
	
	public void			setContentId(String contentId)
	{
		mProperties.put("contentid", contentId);
	}

	public void			setGroupidshort(String groupIdShort)
	{
		mProperties.put("groupidshort", groupIdShort);
	}
	public String 		getGroupidshort()
	{
		return (String) mProperties.get("groupidshort");
	}

	public void			setMagic(String magic)
	{
		mProperties.put("magic", magic);
	}
	
	public String 		getMagic()
	{
		return (String) mProperties.get("magic");
	}

	public MyHashtable 	getProperties()
	{
		return mProperties;
	}

	public int getPhoneVendor() 
	{
		return mProperties.getInt("pi.vendor");
	}

	public void toXml(StringBuffer sb) throws Exception
	{
		sb.append("<ApemapLicenseRequest command=\""+escapeXml(mCommand)+"\" >\n");
		
		sb.append("    <properties>\n");

		// Property order in the XML follows the table's key enumeration.
		for (Enumeration keys_emum = mProperties.keys(); keys_emum.hasMoreElements();)
		{
			Object key = keys_emum.nextElement();
			Object value = mProperties.get(key);
			sb.append("        <property name=\""+escapeXml(key)+"\" value=\""+escapeXml(value)+"\"/>\n");
		}
		
		// Written after the loop, so a "deviceid" key already in the table shows up as a second
		// property with that name.
		sb.append("        <property name=\"deviceid\" value=\""+StringHelper.bytes2hex(ApplicationKey.getDeviceId())+"\"/>\n");
		
		sb.append("    </properties>\n");
		
		sb.append("</ApemapLicenseRequest>\n");
    }

	// escapes a value for use inside an XML attribute
	private static String escapeXml(Object value)
	{
		String s = String.valueOf(value);
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c); break;
			}
		}
		return out.toString();
	}
}
