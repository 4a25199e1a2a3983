/*
 * Formats the current instant as a UTC timestamp.
 */
package com.NORRETIX.mobileplatform.sidekick.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    /**
     * The current time in UTC as "yyyy-MM-dd HH:mm:ss".
     */
    public static String GetUTCdatetimeAsString() {
        // Locale.US keeps the digits ASCII on any device locale, and a new format per call avoids
        // sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
