/*
 * Formats instants as UTC strings with milliseconds and a trailing Z, such as a time of
 * 10:00:01.500 UTC ending in "T10:00:01.500Z".
 */
package it.ixdevex.metrics_library;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MetricsKitUtilities {

    /**
     * The present time, see formatTimestamp.
     */
    public static String getTimestamp() {
        return formatTimestamp(new Date());
    }

    /**
     * UTC, e.g. "2026-12-17T10:00:01.500Z", the pattern ReportSession.getDuration parses.
     */
    public static String formatTimestamp(Date date) {
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe, and Locale.US keeps the digits ASCII.
        SimpleDateFormat utcFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utcFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utcFmt.format(date);
    }
}
