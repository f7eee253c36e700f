package it.ixdevex.utils_library;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils
{
	/**
	 * @param date data
	 * @return la data in UTC come HTTP date, e.g. "Sun, 06 Nov 1994 08:49:37 GMT"
	 */
	public static String toUTCDateString(Date date)
	{
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
