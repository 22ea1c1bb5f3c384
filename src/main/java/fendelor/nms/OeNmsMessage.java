/*
 * Holds a navigation message with an optional sender, latitude, longitude and send time, and
 * converts it to and from a text form. toString writes each set property as name, separator, value
 * and end character plus a line separator, then the free message text. The text constructor hands
 * such text to an OeNmsParser, whose callback fills the fields while the text returned by parse
 * becomes the message. Send times pass through date2xml and xml2date.
 */
package fendelor.nms;

import java.util.Calendar;
import java.util.Date;

import fendelor.util.StringHelper;

class OeNmsMessage {

	/**
	 * Marks a coordinate as unset. toString omits any latitude or longitude holding it, and it
	 * lies outside any valid degree range.
	 */
	public static final double LAT_LON_UNDEF = 1000;
	
	private static final String PROP_NAME_LATITUDE = "lat";
	private static final String PROP_NAME_LONGITUDE = "lon";
	private static final String PROP_NAME_SENDER = "sender";
	private static final String PROP_NAME_SEND_TIME = "stime";

	
	private String mMessage = null;
	private String mSender = null;
	private double mLatitude = LAT_LON_UNDEF;
	private double mLongitude = LAT_LON_UNDEF;
	private Date mSendTime = null;

	
	/**
	 * Stamps the current time as the send time.
	 */
	public OeNmsMessage(double lat, double lon, String message, String sender) {
		mLatitude = lat;
		mLongitude = lon;
		mMessage = message;
		mSender = sender;
		mSendTime = new Date();
	}


	/**
	 * Fields not found in the text keep their defaults: coordinates stay LAT_LON_UNDEF, and sender
	 * and send time stay null.
	 */
	public OeNmsMessage(String text) {
		
		OeNmsParser parser = new OeNmsParser()
		{
			// Reports false for an unknown name, an unparsable coordinate or a time that xml2date
			// rejects. A failed coordinate keeps its previous value.
			public boolean onPropertyFound(String property_name, String property_value) {
				boolean valid = true;
				if (property_name.equals(PROP_NAME_LONGITUDE)) {
					try { mLongitude = Double.parseDouble(property_value); }
					catch(Exception ex) { valid = false; }
				}
				else if (property_name.equals(PROP_NAME_LATITUDE)) {
					try { mLatitude = Double.parseDouble(property_value); }
					catch(Exception ex) { valid = false; }
				}
				else if (property_name.equals(PROP_NAME_SENDER)) {
					mSender = property_value;
				}
				else if (property_name.equals(PROP_NAME_SEND_TIME)) {
					mSendTime = xml2date(property_value);
					if (mSendTime == null) {
						valid = false;
					}
				}
				else {
					valid = false;
				}
				return valid;
			}
		};	
		
		mMessage = parser.parse(text);
	}

	
	public String getSender() {
		return mSender;
	}

	
	public void setSender(String sender) {
		mSender = sender;
	}
	

	public String getMessage() {
		return mMessage;
	}


	public double getLatitude() {
		return mLatitude;
	}


	public double getLongitude() {
		return mLongitude;
	}


	public Date getSendTime() {
		return mSendTime;
	}


	/**
	 * The message text follows the last property line with no separator after it. With nothing
	 * set, the result is empty.
	 */
	public String toString(String line_sep_sequ) {
		StringBuffer sb = new StringBuffer();
		
		if (getSender() != null) { 
			sb.append(PROP_NAME_SENDER);
			sb.append(OeNmsParser.PROPERTY_SEP_CHAR);
			sb.append(getSender());
			sb.append(OeNmsParser.PROPERTY_END_CHAR);
			sb.append(line_sep_sequ);
		}

		if (getLatitude() != LAT_LON_UNDEF) { 
			sb.append(PROP_NAME_LATITUDE);
			sb.append(OeNmsParser.PROPERTY_SEP_CHAR);
			sb.append(getLatitude());
			sb.append(OeNmsParser.PROPERTY_END_CHAR);
			sb.append(line_sep_sequ);
		}

		if (getLongitude() != LAT_LON_UNDEF) { 
			sb.append(PROP_NAME_LONGITUDE);
			sb.append(OeNmsParser.PROPERTY_SEP_CHAR);
			sb.append(getLongitude());
			sb.append(OeNmsParser.PROPERTY_END_CHAR);
			sb.append(line_sep_sequ);
		}

		if (mSendTime != null) {
			sb.append(PROP_NAME_SEND_TIME);
			sb.append(OeNmsParser.PROPERTY_SEP_CHAR);
			sb.append(date2xml(getSendTime()));
			sb.append(OeNmsParser.PROPERTY_END_CHAR);
			sb.append(line_sep_sequ);
		}

		final String msg = getMessage();
		if (msg != null) {
			sb.append(msg);
		}
		
		return sb.toString();
	}


	/**
	 * Parses a date like "2009-07-13T22:10:37".
	 * 
	 * @param xml_date_time
	 *            date and time, separated by 'T'
	 * @return the date, or null if it can't be parsed
	 */
	public static Date xml2date(String xml_date_time) {
		Date date = null;

		try {
			// Only a string with both a date part and a time part is parsed; otherwise null is
			// returned.
			String[] parts = StringHelper.split(xml_date_time, 'T', 2);
			if (parts.length == 2) {

				String[] date_parts = StringHelper.split(parts[0], '-', 3);
				String[] time_parts = StringHelper.split(parts[1], ':', 3);

				// The time is read in the default time zone. The milliseconds are set to zero.
				Calendar cal = Calendar.getInstance();
				// Calendar months count from 0, so "07" is stored as 6. A missing part or a
				// non-number throws and is caught below, which leaves null.
				cal.set(Calendar.YEAR, Integer.parseInt(date_parts[0]));
				cal.set(Calendar.MONTH, Integer.parseInt(date_parts[1]) - 1);
				cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date_parts[2]));
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time_parts[0]));
				cal.set(Calendar.MINUTE, Integer.parseInt(time_parts[1]));
				cal.set(Calendar.SECOND, Integer.parseInt(time_parts[2]));
				cal.set(Calendar.MILLISECOND, 0);

				date = cal.getTime();
			}
		} catch (Exception ex) {
		}

		return date;
	}


	/**
	 * Formats a date as "year-month-dayThour:minute:second" without zero padding.
	 * 
	 * @param dat
	 *            date
	 * @return String
	 */
	public static String date2xml(Date dat) {

		// For example, month 7 and minute 5 come out as "7" and "5". xml2date reads this back
		// because parseInt accepts "7" and "07" alike, using the same default time zone, with
		// milliseconds dropped.
		Calendar cal = Calendar.getInstance();
		cal.setTime(dat);

		StringBuffer sb = new StringBuffer();
		sb.append(Integer.toString(cal.get(Calendar.YEAR)));
		sb.append("-");
		sb.append(Integer.toString(cal.get(Calendar.MONTH) + 1));
		sb.append("-");
		sb.append(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)));
		sb.append("T");
		sb.append(Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
		sb.append(":");
		sb.append(Integer.toString(cal.get(Calendar.MINUTE)));
		sb.append(":");
		sb.append(Integer.toString(cal.get(Calendar.SECOND)));
		return sb.toString();
	}

	
}
