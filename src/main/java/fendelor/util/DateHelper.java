/*
 * Converts between Date and text using the default Calendar and time zone. It parses
 * fixed-position XML timestamps, builds Dates field by field on top of the current time, and
 * formats day-first or year-first strings with two-digit padding.
 */
package fendelor.util;

import java.util.Calendar;
import java.util.Date;

public class DateHelper
{
	/**
	 * Any negative argument to createDate leaves that field at the current time's value; NOT_SET
	 * is the named form.
	 */
	public static final int NOT_SET = -1;
	
	public static Date createDateFromXml(String xmlDataTime)
	{
		Date date = null;

		// Accepts only text of at least 19 characters with 'T' at index 10, read as
		// YYYY-MM-DDThh:mm:ss. Anything after index 18, such as fractions or a zone suffix, is
		// ignored, and the time is taken as local.
		if (xmlDataTime.length() < 19)
			date = null;
		else if (xmlDataTime.charAt(10) != 'T')
			date = null;
		else
		{
			int year = intFromString(xmlDataTime, 0, 4);
			int mon = intFromString(xmlDataTime, 5, 2);
			int day = intFromString(xmlDataTime, 8, 2);
			int hh = intFromString(xmlDataTime, 11, 2);
			int mm = intFromString(xmlDataTime, 14, 2);
			int ss = intFromString(xmlDataTime, 17, 2);

			// XML months are 1-based and Calendar's are 0-based; milliseconds are forced to 0.
			date = createDate(year, mon - 1, day, hh, mm, ss, 0);
		}
		return date;
	}

	public static Date createDate(int year, int month, int day, int hour, int minute, int second, int millisecond)
	{
		Calendar cal = Calendar.getInstance();

		if (year >= 0)
			cal.set(Calendar.YEAR, year);
		if (month >= 0)
			cal.set(Calendar.MONTH, month);
		if (day >= 0)
			cal.set(Calendar.DAY_OF_MONTH, day);
		if (hour >= 0)
			cal.set(Calendar.HOUR_OF_DAY, hour);
		if (minute >= 0)
			cal.set(Calendar.MINUTE, minute);
		if (second >= 0)
			cal.set(Calendar.SECOND, second);
		if (millisecond >= 0)
			cal.set(Calendar.MILLISECOND, millisecond);
		
		return cal.getTime();
	}

	private static String pad2(int value)
	{
		return value <= 9? "0" + value : String.valueOf(value);
	}
	
	public static String date2string(Date date)
	{
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(date);
		
		StringBuffer sb = new StringBuffer();

		sb.append(pad2(cal.get(Calendar.DAY_OF_MONTH)));
		sb.append(".");
		sb.append(pad2(cal.get(Calendar.MONTH) + 1));
		sb.append(".");
		sb.append(pad2(cal.get(Calendar.YEAR)));
		sb.append(" ");
		sb.append(pad2(cal.get(Calendar.HOUR_OF_DAY)));
		sb.append(":");
		sb.append(pad2(cal.get(Calendar.MINUTE)));
		sb.append(":");
		sb.append(pad2(cal.get(Calendar.SECOND)));
		
		return sb.toString();
	}
	
	/**
	 * Produces YYYY MM.DD.hh:mm:ss, with a space rather than a dot after the year.
	 */
	public static String date2stringReverse(Date date)
	{
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(date);
		
		StringBuffer sb = new StringBuffer();

		sb.append(pad2(cal.get(Calendar.YEAR)));
		sb.append(" ");
		sb.append(pad2(cal.get(Calendar.MONTH) + 1));
		sb.append(".");
		sb.append(pad2(cal.get(Calendar.DAY_OF_MONTH)));
		sb.append(".");
		sb.append(pad2(cal.get(Calendar.HOUR_OF_DAY)));
		sb.append(":");
		sb.append(pad2(cal.get(Calendar.MINUTE)));
		sb.append(":");
		sb.append(pad2(cal.get(Calendar.SECOND)));
		
		return sb.toString();
	}
	
	private static int intFromString(String str, int startidx, int len)
	{
		int result = 0;
		int base = 1;

		// Digits are read right to left with weights 1, 10, 100, and so on: "0930" from index 0
		// with length 4 gives 930.
		for (int i = startidx + len - 1; i >= startidx; i--)
		{
			result += (str.charAt(i) - '0') * base;
			base *= 10;
		}
		return result;
	}

}
