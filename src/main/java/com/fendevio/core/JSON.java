/*
 * Converts between JSON text and values using the package's JSONObject and JSONArray. parse
 * chooses the kind of value from the first non-blank character. The stringify overloads render
 * primitives, strings and JSON containers as text, with an indented form on request.
 */
package com.fendevio.core;

import java.util.Locale;

/**
 * Utility class for serialization/deserialization to/from JSON
 */
public class JSON
{
    /**
     * Indent passed to toString when pretty output is asked for; 0 is passed otherwise.
     */
    public static final int PRETTY_INDENTATION_FACTOR = 2;

    public static Object parse(String json)
    {
        if (Strings.isNullOrWhiteSpace(json))
        {
            return null;
        }

        for (int i = 0; i < json.length(); ++i)
        {
            char c = json.charAt(i);
            if (!Strings.isWhiteSpace(c))
            {
                switch (c)
                {
                    case '{':
                        return new JSONObject(json);
                    case '[':
                        return new JSONArray(json);
                }

                // Any other leading character hands the whole string to JSONObject.stringToValue.
                return JSONObject.stringToValue(json);
            }
        }

        return null;
    }

    public static String stringify(double number)
    {
        // JSON does not support NaN or Infinity
        if (Double.isNaN(number))
        {
            return "NaN";
        }
        if (Double.isInfinite(number))
        {
            // Returns these bare tokens unquoted.
            return number < 0 ? "-Infinity" : "Infinity";
        }

        return Numbers.toString(number);
    }
    public static String stringify(boolean bool)
    {
        return bool ? "true" : "false";
    }
    public static String stringify(int number)
    {
        // Locale.ROOT keeps the digits ASCII whatever the default locale.
        return String.format(Locale.ROOT,"%d", number);
    }
    public static String stringify(long number)
    {
        return String.format(Locale.ROOT,"%d", number);
    }
    public static String stringify(String string)
    {
        return string == null ? "null" : JSONObject.quote(string);
    }

    public static String stringify(JSONArray array, boolean pretty)
    {
        return array == null ? "null" : array.toString(pretty ? PRETTY_INDENTATION_FACTOR : 0);
    }
    public static String stringify(JSONArray array)
    {
        return stringify(array, false);
    }
    public static String stringify(JSONObject object, boolean pretty)
    {
        return object == null ? "null" : object.toString(pretty ? PRETTY_INDENTATION_FACTOR : 0);
    }
    public static String stringify(JSONObject object)
    {
        return stringify(object, false);
    }
    /**
     * Dispatches on the runtime type, so containers held as Object still get indentation handling.
     */
    public static String stringify(Object object, boolean pretty)
    {
        if (object == null)
        {
            return "null";
        }
        if (object instanceof JSONArray)
        {
            return ((JSONArray) object).toString(pretty ? PRETTY_INDENTATION_FACTOR : 0);
        }
        if (object instanceof JSONObject)
        {
            return ((JSONObject) object).toString(pretty ? PRETTY_INDENTATION_FACTOR : 0);
        }

        return JSONObject.valueToString(object);
    }
    public static String stringify(Object object)
    {
        // Defaults to pretty output, whereas the JSONArray and JSONObject overloads default to
        // compact output.
        return stringify(object, true);
    }
}
