package com.fendevio.core;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: string keys to values, kept in insertion order. Values are Boolean, Number,
 * String, JSONObject, JSONArray or NULL; arrays, collections and maps are wrapped when put. A
 * value may carry a comment, a note for readers (for example "12.5 mm" beside a raw 125): it is
 * written as a block comment after the value in indented text only and never changes what get
 * returns. The parser skips comments, so indented text reads back.
 */
public class JSONObject
{
    /**
     * The JSON null value, which unlike Java null may be stored. It equals null and itself.
     */
    public static final Object NULL = new Object()
    {
        @Override public boolean equals(Object o)
        {
            return o == null || o == this;
        }

        @Override public int hashCode()
        {
            return 0;
        }

        @Override public String toString()
        {
            return "null";
        }
    };

    private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    private final LinkedHashMap<String, String> comments = new LinkedHashMap<String, String>();

    public JSONObject()
    {
    }

    /**
     * Parses JSON object text; malformed text throws IllegalArgumentException.
     */
    public JSONObject(String source)
    {
        Parser parser = new Parser(source);
        Object value = parser.value();
        parser.end();
        if (!(value instanceof JSONObject))
        {
            throw new IllegalArgumentException("JSON text is not an object: " + source);
        }
        this.map.putAll(((JSONObject) value).map);
        this.comments.putAll(((JSONObject) value).comments);
    }

    /**
     * Java null removes the key, as does a value that is absent.
     */
    public JSONObject put(String key, Object value)
    {
        return put(key, value, null);
    }

    public JSONObject put(String key, boolean value)
    {
        return put(key, Boolean.valueOf(value), null);
    }

    public JSONObject put(String key, int value)
    {
        return put(key, Integer.valueOf(value), null);
    }

    public JSONObject put(String key, long value)
    {
        return put(key, Long.valueOf(value), null);
    }

    public JSONObject put(String key, double value)
    {
        return put(key, Double.valueOf(value), null);
    }

    /**
     * Stores value under key with a comment for readers; a null comment stores none.
     */
    public JSONObject put(String key, Object value, String comment)
    {
        if (key == null)
        {
            throw new NullPointerException("Null key.");
        }
        this.comments.remove(key);
        if (value == null)
        {
            this.map.remove(key);
        }
        else
        {
            this.map.put(key, wrap(value));
            if (comment != null)
            {
                this.comments.put(key, comment);
            }
        }
        return this;
    }

    public boolean has(String key)
    {
        return this.map.containsKey(key);
    }

    public boolean isNull(String key)
    {
        return NULL.equals(this.map.get(key));
    }

    public Object opt(String key)
    {
        return key == null ? null : this.map.get(key);
    }

    /**
     * Throws IllegalArgumentException when the key is absent.
     */
    public Object get(String key)
    {
        Object value = opt(key);
        if (value == null)
        {
            throw new IllegalArgumentException("JSONObject[" + quote(key) + "] not found.");
        }
        return value;
    }

    public String getString(String key)
    {
        return get(key).toString();
    }

    public boolean getBoolean(String key)
    {
        Object value = get(key);
        if (value instanceof Boolean)
        {
            return (Boolean) value;
        }
        if ("true".equalsIgnoreCase(value.toString()))
        {
            return true;
        }
        if ("false".equalsIgnoreCase(value.toString()))
        {
            return false;
        }
        throw new IllegalArgumentException("JSONObject[" + quote(key) + "] is not a Boolean.");
    }

    public JSONArray getJSONArray(String key)
    {
        Object value = get(key);
        if (value instanceof JSONArray)
        {
            return (JSONArray) value;
        }
        throw new IllegalArgumentException("JSONObject[" + quote(key) + "] is not a JSONArray.");
    }

    public JSONObject getJSONObject(String key)
    {
        Object value = get(key);
        if (value instanceof JSONObject)
        {
            return (JSONObject) value;
        }
        throw new IllegalArgumentException("JSONObject[" + quote(key) + "] is not a JSONObject.");
    }

    /**
     * Compact text without comments.
     */
    @Override
    public String toString()
    {
        return toString(0);
    }

    /**
     * Text indented by indentFactor spaces per level, with comments; 0 gives compact text.
     */
    public String toString(int indentFactor)
    {
        StringBuilder sb = new StringBuilder();
        write(sb, indentFactor, 0);
        return sb.toString();
    }

    void write(StringBuilder sb, int indentFactor, int indent)
    {
        sb.append('{');
        boolean first = true;
        for (Map.Entry<String, Object> entry : this.map.entrySet())
        {
            if (!first)
            {
                sb.append(',');
            }
            first = false;
            newline(sb, indentFactor, indent + indentFactor);
            sb.append(quote(entry.getKey())).append(indentFactor > 0 ? ": " : ":");
            writeValue(sb, entry.getValue(), indentFactor, indent + indentFactor);
            String comment = this.comments.get(entry.getKey());
            if (indentFactor > 0 && comment != null)
            {
                sb.append(" /* ").append(comment.replace("*/", "* /")).append(" */");
            }
        }
        if (!first)
        {
            newline(sb, indentFactor, indent);
        }
        sb.append('}');
    }

    static void newline(StringBuilder sb, int indentFactor, int indent)
    {
        if (indentFactor > 0)
        {
            sb.append('\n');
            for (int i = 0; i < indent; ++i)
            {
                sb.append(' ');
            }
        }
    }

    static void writeValue(StringBuilder sb, Object value, int indentFactor, int indent)
    {
        if (value instanceof JSONObject)
        {
            ((JSONObject) value).write(sb, indentFactor, indent);
        }
        else if (value instanceof JSONArray)
        {
            ((JSONArray) value).write(sb, indentFactor, indent);
        }
        else
        {
            sb.append(valueToString(value));
        }
    }

    /**
     * Arrays and collections become JSONArray, maps JSONObject; Java null becomes NULL.
     */
    static Object wrap(Object value)
    {
        if (value == null)
        {
            return NULL;
        }
        if (value.getClass().isArray())
        {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); ++i)
            {
                array.put(Array.get(value, i));
            }
            return array;
        }
        if (value instanceof Collection)
        {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value)
            {
                array.put(item);
            }
            return array;
        }
        if (value instanceof Map)
        {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                object.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return object;
        }
        return value;
    }

    /**
     * JSON text of a single value: numbers without locale, strings quoted, JSONString as it
     * writes itself, other objects as their quoted toString().
     */
    public static String valueToString(Object value)
    {
        if (value == null || NULL.equals(value))
        {
            return "null";
        }
        if (value instanceof JSONString)
        {
            return ((JSONString) value).toJSONString();
        }
        if (value instanceof Double || value instanceof Float)
        {
            double d = ((Number) value).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? "null" : Numbers.toString(d);
        }
        if (value instanceof Number || value instanceof Boolean)
        {
            return value.toString();
        }
        if (value instanceof JSONObject || value instanceof JSONArray)
        {
            return value.toString();
        }
        return quote(value.toString());
    }

    /**
     * Quotes and escapes a string; "</" is written as "<\/" so the text may sit in HTML.
     */
    public static String quote(String string)
    {
        if (string == null)
        {
            return "\"\"";
        }
        StringBuilder sb = new StringBuilder(string.length() + 2);
        sb.append('"');
        char previous = 0;
        for (int i = 0; i < string.length(); ++i)
        {
            char c = string.charAt(i);
            switch (c)
            {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '/':
                    if (previous == '<')
                    {
                        sb.append('\\');
                    }
                    sb.append(c);
                    break;
                default:
                    if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100'))
                    {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        sb.append(c);
                    }
            }
            previous = c;
        }
        return sb.append('"').toString();
    }

    /**
     * Reads one plain value: true, false, null, a number (Integer, Long or Double) or a quoted
     * string. Other text is returned as it is.
     */
    public static Object stringToValue(String string)
    {
        String s = string.trim();
        if (s.startsWith("\""))
        {
            Parser parser = new Parser(s);
            Object value = parser.value();
            parser.end();
            return value;
        }
        if (s.equalsIgnoreCase("true"))
        {
            return Boolean.TRUE;
        }
        if (s.equalsIgnoreCase("false"))
        {
            return Boolean.FALSE;
        }
        if (s.equalsIgnoreCase("null"))
        {
            return NULL;
        }
        if (s.length() > 0 && (Character.isDigit(s.charAt(0)) || s.charAt(0) == '-'))
        {
            try
            {
                return Parser.number(s);
            }
            catch (NumberFormatException e)
            {
                // not a number: the text itself
            }
        }
        return string;
    }

    /**
     * Recursive descent over JSON text; block and line comments count as white space.
     */
    static class Parser
    {
        private final String text;
        private int pos;

        Parser(String text)
        {
            this.text = text;
        }

        private IllegalArgumentException error(String what)
        {
            return new IllegalArgumentException(what + " at character " + pos + " of " + text);
        }

        private char next()
        {
            while (pos < text.length())
            {
                char c = text.charAt(pos);
                if (Strings.isWhiteSpace(c))
                {
                    pos++;
                }
                else if (text.startsWith("/*", pos))
                {
                    int end = text.indexOf("*/", pos + 2);
                    if (end < 0)
                    {
                        throw error("Unclosed comment");
                    }
                    pos = end + 2;
                }
                else if (text.startsWith("//", pos))
                {
                    int end = text.indexOf('\n', pos);
                    pos = end < 0 ? text.length() : end + 1;
                }
                else
                {
                    return c;
                }
            }
            return 0;
        }

        private void expect(char c)
        {
            if (next() != c)
            {
                throw error("Expected '" + c + "'");
            }
            pos++;
        }

        void end()
        {
            if (next() != 0)
            {
                throw error("Unexpected text");
            }
        }

        Object value()
        {
            char c = next();
            switch (c)
            {
                case '{':
                {
                    pos++;
                    JSONObject object = new JSONObject();
                    if (next() == '}')
                    {
                        pos++;
                        return object;
                    }
                    while (true)
                    {
                        if (next() != '"')
                        {
                            throw error("Expected a key");
                        }
                        String key = string();
                        expect(':');
                        object.map.put(key, value());
                        char d = next();
                        pos++;
                        if (d == '}')
                        {
                            return object;
                        }
                        if (d != ',')
                        {
                            throw error("Expected ',' or '}'");
                        }
                    }
                }
                case '[':
                {
                    pos++;
                    JSONArray array = new JSONArray();
                    if (next() == ']')
                    {
                        pos++;
                        return array;
                    }
                    while (true)
                    {
                        array.put(value());
                        char d = next();
                        pos++;
                        if (d == ']')
                        {
                            return array;
                        }
                        if (d != ',')
                        {
                            throw error("Expected ',' or ']'");
                        }
                    }
                }
                case '"':
                    return string();
                case 0:
                    throw error("Missing value");
                default:
                {
                    int start = pos;
                    while (pos < text.length() && ",:]}/ \t\r\n".indexOf(text.charAt(pos)) < 0)
                    {
                        pos++;
                    }
                    String word = text.substring(start, pos);
                    if (word.equals("true"))
                    {
                        return Boolean.TRUE;
                    }
                    if (word.equals("false"))
                    {
                        return Boolean.FALSE;
                    }
                    if (word.equals("null"))
                    {
                        return NULL;
                    }
                    try
                    {
                        return number(word);
                    }
                    catch (NumberFormatException e)
                    {
                        pos = start;
                        throw error("Unexpected value");
                    }
                }
            }
        }

        private String string()
        {
            pos++;
            StringBuilder sb = new StringBuilder();
            while (pos < text.length())
            {
                char c = text.charAt(pos++);
                if (c == '"')
                {
                    return sb.toString();
                }
                if (c == '\\')
                {
                    if (pos >= text.length())
                    {
                        break;
                    }
                    char e = text.charAt(pos++);
                    switch (e)
                    {
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'u':
                            if (pos + 4 > text.length())
                            {
                                throw error("Bad escape");
                            }
                            sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: sb.append(e);
                    }
                }
                else
                {
                    sb.append(c);
                }
            }
            throw error("Unterminated string");
        }

        /**
         * Integer when it fits, else Long, else Double; anything else throws.
         */
        static Number number(String s)
        {
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0)
            {
                try
                {
                    long l = Long.parseLong(s);
                    return l == (int) l ? (Number) Integer.valueOf((int) l) : (Number) Long.valueOf(l);
                }
                catch (NumberFormatException e)
                {
                    // too long for a long: read as a double
                }
            }
            double d = Double.parseDouble(s);
            if (Double.isNaN(d) || Double.isInfinite(d) || !Character.isDigit(s.charAt(s.length() - 1)))
            {
                throw new NumberFormatException(s);
            }
            return d;
        }
    }
}
