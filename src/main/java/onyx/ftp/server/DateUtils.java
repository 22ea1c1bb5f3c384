/*
 * Formats dates for FTP listings and timestamps. getUnixDate gives 'Mmm dd hh:mm' for recent dates
 * or 'Mmm dd  yyyy' for older ones, and toYyyyMMddHHmmss_SSS uses append2Digits to build a compact
 * stamp; both read the fields in the default time zone.
 */
package onyx.ftp.server;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	public static final int AUTO_CONST_0 = -453422978;
	private static final String[] MONTHS = new String[] { "Jan", "Feb",
			"Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
			"Dec" };

	public static String getUnixDate(final Date date) {

		long dateTime = date.getTime();
		String unixDate;
		// Dates before the epoch get a fixed twelve-dash placeholder instead of a month and day.
		if (dateTime < 0L) {
			unixDate = "------------";
		} else {
			Calendar cal = Calendar.getInstance();

			cal.setTime(date);

			unixDate = MONTHS[cal.get(Calendar.MONTH)] + " ";
			String day = String.valueOf(cal.get(Calendar.DATE));

			// The day is right-aligned in two characters, so 5 becomes ' 5'.
			if (day.length() == 1) {
				day = " " + day;
			}

			unixDate += day + " ";

			long nowTime = System.currentTimeMillis();

			// older than about half a year: show the year instead of the time
			boolean bOldFile = (Math.abs(nowTime - dateTime) > (183 * 24 * 60 * 60 * 1000L));

			// 183 days, about 15.8 billion ms, is computed in long via 1000L so it cannot overflow
			// an int; because the difference is absolute, far-future dates also show a year.
			if (bOldFile == true) {
				int year = cal.get(Calendar.YEAR);
				String year_str = " " + String.valueOf(year);
				unixDate += year_str;
			} else {
				int hh = cal.get(Calendar.HOUR_OF_DAY);
				int mm = cal.get(Calendar.MINUTE);

				String hh_str;
				String mm_str;

				if (hh < 10) {
					hh_str = "0" + String.valueOf(hh);
				} else {
					hh_str = String.valueOf(hh);
				}

				if (mm < 10) {
					mm_str = "0" + String.valueOf(mm);
				} else {
					mm_str = String.valueOf(mm);
				}

				unixDate += hh_str + ":" + mm_str;
			}
		}
		return unixDate;
	}

    public static Calendar getCalendar(Date dt, TimeZone to)
    {
        Calendar cal = Calendar.getInstance(to);
        cal.setTime(dt);
        return cal;
    }

    /**
     * Zero-pads values 0 to 9 to two digits, so 7 appends '07', while 10 and above are appended as
     * they are.
     */
    private static void append2Digits(StringBuffer sb, int val)
    {
        if (val <= 9)
            sb.append("0");
        sb.append(val);
    }

    /**
     * Convert a date to date time format yyyyMMddHHmmss.SSS e.g. 20100622094436.000
     */
    public static String toYyyyMMddHHmmss_SSS(Date date)
    {

        StringBuffer sb = new StringBuffer();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int year = cal.get(Calendar.YEAR);
        // Calendar months count from 0, so June (5) is written as 06.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hh = cal.get(Calendar.HOUR_OF_DAY);
        int mm = cal.get(Calendar.MINUTE);
        int ss = cal.get(Calendar.SECOND);

        sb.append(year);
        append2Digits(sb, month);
        append2Digits(sb, day);
        append2Digits(sb, hh);
        append2Digits(sb, mm);
        append2Digits(sb, ss);
        // Milliseconds are always written as .000, so 2010-06-22 09:44:36 becomes
        // 20100622094436.000.
        sb.append(".000");

        return sb.toString();
    }
}
