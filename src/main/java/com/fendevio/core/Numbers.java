package com.fendevio.core;

import java.util.Locale;

/**
 * Number parsing and formatting that ignores the default locale. Parsing accepts a Number, or text
 * holding a decimal integer, a 0x hex integer or a decimal fraction (truncated toward zero).
 */
public class Numbers
{
    /**
     * Relative tolerance of approximatelyEqual.
     */
    private static final double EPSILON = 1e-9;

    public static int parseInt(Object value)
    {
        return (int) parseLong(value);
    }

    public static long parseLong(Object value)
    {
        return parseLong(value, null);
    }

    /**
     * Returns nullableDefault for null or text that does not parse; with a null default that input
     * throws NumberFormatException instead (Dates relies on it to try its date formats next).
     */
    public static long parseLong(Object value, Long nullableDefault)
    {
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean)
        {
            return ((Boolean) value) ? 1 : 0;
        }
        String text = value == null ? null : value.toString().trim();
        if (!Strings.isNullOrEmpty(text))
        {
            try
            {
                String lower = text.toLowerCase(Locale.ROOT);
                boolean negative = lower.startsWith("-");
                String digits = negative || lower.startsWith("+") ? lower.substring(1) : lower;
                if (digits.startsWith("0x"))
                {
                    long hex = Long.parseUnsignedLong(digits.substring(2), 16);
                    return negative ? -hex : hex;
                }
                return Long.parseLong(text);
            }
            catch (NumberFormatException e)
            {
                try
                {
                    double d = Double.parseDouble(text);
                    if (!Double.isNaN(d) && !Double.isInfinite(d))
                    {
                        return (long) d;
                    }
                }
                catch (NumberFormatException e2)
                {
                    // falls through to the default below
                }
            }
        }
        if (nullableDefault == null)
        {
            throw new NumberFormatException(String.valueOf(value));
        }
        return nullableDefault.longValue();
    }

    /**
     * Shortest text that reads back as the same double, with '.' as separator; whole numbers
     * print without a fraction, e.g. 12.5 gives "12.5" and 3.0 gives "3".
     */
    public static String toString(double value)
    {
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
        {
            return Long.toString((long) value);
        }
        return Double.toString(value);
    }

    /**
     * As toString(double), with a float's own shortest text (0.1f gives "0.1").
     */
    public static String toString(float value)
    {
        if (value == Math.rint(value) && Math.abs(value) < 1e7f)
        {
            return Long.toString((long) value);
        }
        return Float.toString(value);
    }

    public static boolean approximatelyEqual(double a, double b)
    {
        if (a == b)
        {
            return true;
        }
        double scale = Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
        return Math.abs(a - b) <= EPSILON * scale;
    }
}
