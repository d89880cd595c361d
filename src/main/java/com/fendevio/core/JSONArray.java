package com.fendevio.core;

import java.util.ArrayList;

/**
 * An ordered sequence of JSON values (see JSONObject for the value kinds and text forms).
 */
public class JSONArray
{
    private final ArrayList<Object> list = new ArrayList<Object>();

    public JSONArray()
    {
    }

    /**
     * Parses JSON array text; malformed text throws IllegalArgumentException.
     */
    public JSONArray(String source)
    {
        JSONObject.Parser parser = new JSONObject.Parser(source);
        Object value = parser.value();
        parser.end();
        if (!(value instanceof JSONArray))
        {
            throw new IllegalArgumentException("JSON text is not an array: " + source);
        }
        this.list.addAll(((JSONArray) value).list);
    }

    public int length()
    {
        return this.list.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0..length()-1.
     */
    public Object get(int index)
    {
        return this.list.get(index);
    }

    public int getInt(int index)
    {
        return Numbers.parseInt(get(index));
    }

    public String getString(int index)
    {
        return get(index).toString();
    }

    public JSONArray getJSONArray(int index)
    {
        Object value = get(index);
        if (value instanceof JSONArray)
        {
            return (JSONArray) value;
        }
        throw new IllegalArgumentException("JSONArray[" + index + "] is not a JSONArray.");
    }

    public JSONObject getJSONObject(int index)
    {
        Object value = get(index);
        if (value instanceof JSONObject)
        {
            return (JSONObject) value;
        }
        throw new IllegalArgumentException("JSONArray[" + index + "] is not a JSONObject.");
    }

    /**
     * Appends a value; Java null is stored as JSONObject.NULL.
     */
    public JSONArray put(Object value)
    {
        this.list.add(JSONObject.wrap(value));
        return this;
    }

    public JSONArray put(int value)
    {
        return put(Integer.valueOf(value));
    }

    @Override
    public String toString()
    {
        return toString(0);
    }

    public String toString(int indentFactor)
    {
        StringBuilder sb = new StringBuilder();
        write(sb, indentFactor, 0);
        return sb.toString();
    }

    void write(StringBuilder sb, int indentFactor, int indent)
    {
        sb.append('[');
        for (int i = 0; i < this.list.size(); ++i)
        {
            if (i > 0)
            {
                sb.append(',');
            }
            JSONObject.newline(sb, indentFactor, indent + indentFactor);
            JSONObject.writeValue(sb, this.list.get(i), indentFactor, indent + indentFactor);
        }
        if (!this.list.isEmpty())
        {
            JSONObject.newline(sb, indentFactor, indent);
        }
        sb.append(']');
    }
}
