package com.fendevio.core;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * String helpers used across the library.
 */
public class Strings
{
    public static boolean isNullOrEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrWhiteSpace(String s)
    {
        if (s != null)
        {
            for (int i = 0; i < s.length(); ++i)
            {
                if (!isWhiteSpace(s.charAt(i)))
                {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isWhiteSpace(char c)
    {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * o's text, or fallback when o is null.
     */
    public static String fallbackIfNull(Object o, String fallback)
    {
        return o == null ? fallback : o.toString();
    }

    /**
     * Splits at every occurrence of any of the separators. Empty pieces are kept, so "1..2" gives
     * three pieces and "" gives one.
     */
    public static String[] split(String s, char[] separators)
    {
        ArrayList<String> pieces = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < s.length(); ++i)
        {
            char c = s.charAt(i);
            for (char separator : separators)
            {
                if (c == separator)
                {
                    pieces.add(s.substring(start, i));
                    start = i + 1;
                    break;
                }
            }
        }
        pieces.add(s.substring(start));
        return pieces.toArray(new String[pieces.size()]);
    }

    /**
     * Joins the items with separator between them; null items are written as empty text.
     */
    public static String join(String[] items, String separator)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; ++i)
        {
            if (i > 0)
            {
                sb.append(separator);
            }
            sb.append(fallbackIfNull(items[i], ""));
        }
        return sb.toString();
    }

    /**
     * A hash that depends only on the characters, so it is the same in every run; 0 for null.
     */
    public static int hash(String s)
    {
        return s == null ? 0 : s.hashCode();
    }

    /**
     * Decodes %XX escapes as UTF-8. Unlike form decoding, '+' stays a plus sign.
     */
    public static String decodeURIComponent(String s)
    {
        if (s == null)
        {
            return null;
        }
        try
        {
            return URLDecoder.decode(s.replace("+", "%2B"), UTF8.CHARSET.name());
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
