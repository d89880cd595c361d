/*
 * Converts between epoch milliseconds, Date objects and text. Formats holds shared DateFormat
 * instances: fixed-pattern ISO 8601 variants in GMT, RFC 1123 and an abbreviated date in US
 * English, and short and long forms in the JVM default locale. parse accepts numbers, Dates or
 * strings and tries a numeric parse and then each format in turn; Number, Date and date-string
 * results are clamped to MIN_VALUE..MAX_VALUE. toString shows one instant as ISO text followed by
 * its local short form and zone name.
 */
package com.fendevio.core;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Dates {
  public static class Formats {
    /**
     * SimpleDateFormat instances keep mutable state, which is why toString and parse synchronize
     * on the Dates class while using them.
     */
    public static final DateFormat RFC1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    public static final DateFormat ISO8601 = createISO8601(true, true);
    public static final DateFormat ISO8601_NO_MILLISECONDS = createISO8601(true, false);
    public static final DateFormat ISO8601_NO_TIME = createISO8601(false, false);
    /**
     * These instances use the default locale and time zone in effect when the class loads.
     */
    public static final DateFormat SHORT_DATE = DateFormat.getDateInstance(DateFormat.SHORT);
    public static final DateFormat SHORT_TIME = DateFormat.getTimeInstance(DateFormat.SHORT);
    public static final DateFormat LONG_DATE = DateFormat.getDateInstance(DateFormat.LONG);
    public static final DateFormat LONG_TIME = DateFormat.getTimeInstance(DateFormat.LONG);
    public static final DateFormat SHORT_DATE_SHORT_TIME = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    public static final DateFormat LONG_DATE_LONG_TIME = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
    public static final DateFormat ABBREVIATED_DATE = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

    private static DateFormat createISO8601(boolean includeTime, boolean includeMilliseconds) {
      // With time and milliseconds, the pattern is "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". The Z is a
      // literal, and the GMT zone makes text be read and written as UTC.
      DateFormat ret = new SimpleDateFormat("yyyy-MM-dd" + (includeTime ? ("'T'HH:mm:ss" + (includeMilliseconds ? ".SSS" : "") + "'Z'") : ""), Locale.ROOT);
      ret.setTimeZone(TimeZone.getTimeZone("GMT"));
      return ret;
    }
  }

  /**
   * 8,640,000,000,000,000 ms is 100,000,000 days on each side of the epoch.
   */
  public static final long MIN_VALUE = -8640000000000000L, MAX_VALUE = 8640000000000000L;

  public static GregorianCalendar getISO8601Calendar() {
    // clear() drops the current time that getInstance filled in. Four minimal days with Monday as
    // the first day give ISO 8601 week numbering.
    GregorianCalendar ret = (GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.ROOT);
    ret.clear();
    ret.setMinimalDaysInFirstWeek(4);
    ret.setFirstDayOfWeek(java.util.Calendar.MONDAY);
    return ret;
  }
  public static GregorianCalendar getISO8601Calendar(long time) {
    GregorianCalendar ret = getISO8601Calendar();
    ret.setTimeInMillis(time);
    ret.getTime(); // Force the calendar to compute its fields
    return ret;
  }

  public static String toString(long ms) {
    return toString(new Date(ms));
  }

  /**
   * The ISO part is in GMT, while the short form and the zone name use the default zone; the name
   * reflects daylight time on that date.
   */
  public static synchronized String toString(Date date) {
    TimeZone tz=Calendar.getInstance().getTimeZone();
    return String.format(Locale.ROOT, "%s (%s %s)",
        Formats.ISO8601.format(date),
        Formats.SHORT_DATE_SHORT_TIME.format(date),
        tz.getDisplayName(tz.inDaylightTime(date), TimeZone.SHORT, Locale.ROOT));
  }

  public static long clamp(long ms) {
    // For example, Long.MAX_VALUE becomes MAX_VALUE, and a value inside the range is returned
    // unchanged.
    return Math.min(MAX_VALUE, Math.max(MIN_VALUE, ms));
  }

  /**
   * With nullable null, null or unparseable input throws NumberFormatException; otherwise nullable
   * is returned.
   */
  public static synchronized long parse(Object value, Long nullable) {
    if (value == null) {
      if (nullable == null) {
        throw new NumberFormatException("null");
      } else {
        return nullable.longValue();
      }
    } else if (value instanceof Number) {
      return clamp(((Number) value).longValue());
    } else if (value instanceof Date) {
      return clamp(((Date) value).getTime());
    } else {
      try {
        // Numeric text is tried first, and its NumberFormatException moves on to the date formats.
        return Numbers.parseLong(value, null);
      } catch (NumberFormatException e0) {
        // Formats run from most to least specific, because SimpleDateFormat.parse ignores trailing
        // text. If ISO8601_NO_TIME came first, "2020-01-02T03:04:05Z" would lose its time; instead
        // the millisecond pattern fails at "Z" and the next one matches.
        String v = value.toString();
        try {
          // ISO 8601 (with milliseconds)
          return clamp(Formats.ISO8601.parse(v).getTime());
        } catch (ParseException e1) {
          try {
            // ISO 8601 (no milliseconds)
            return clamp(Formats.ISO8601_NO_MILLISECONDS.parse(v).getTime());
          } catch (ParseException e2) {
            try {
              // ISO 8601 (no time)
              return clamp(Formats.ISO8601_NO_TIME.parse(v).getTime());
            } catch (ParseException e3) {
              try {
                // RFC 1123
                return clamp(Formats.RFC1123.parse(v).getTime());
              } catch (ParseException e4) {
                try {
                  // Long date-time format
                  return clamp(Formats.LONG_DATE_LONG_TIME.parse(v).getTime());
                } catch (ParseException e5) {
                  try {
                    // Short date-time format
                    return clamp(Formats.SHORT_DATE_SHORT_TIME.parse(v).getTime());
                  } catch (ParseException e6) {
                    if (nullable == null) {
                      // No parse succeeded, so throw exception
                      throw new NumberFormatException(v);
                    } else {
                      // No parse succeeded, so return default value
                      return nullable.longValue();
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  public static long parse(Object value) {
    // With 0 as the fallback, null or unparseable text gives 0 instead of throwing.
    return parse(value, 0L);
  }
}
