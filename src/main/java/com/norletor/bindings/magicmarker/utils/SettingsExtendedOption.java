package com.norletor.bindings.magicmarker.utils;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A SettingsExtendedOption is an option that has fields in addition to 'id'.
 * These extra fields may be of any data type.
 */
public class SettingsExtendedOption
{
  private final static String TAG = "SettingsExtendedOption";

  /**
   * This field is referenced inside the fields of the option.
   * This field's presence indicates which bits are populated inside the stored integer.
   */
  private final static String OPTION_FLAGS = "flags";

  private final String id;
  private Map<String, Object> fields = new HashMap<>();

  public static final String OPTION_ID = "id";
  /**
   * Human-readable form of this option
   */
  public static final String OPTION_VALUE = "displayValue";

  /**
   * Every SettingsExtendedOption is identified by its id, which is kept as a member.
   * Without an id, the option gets the placeholder id "non-unique".
   */
  protected SettingsExtendedOption()
  {
    id = "non-unique";
  }

  /**
   * The caller's map is kept, not copied, and gains an "id" entry that overwrites any existing
   * one.
   */
  public SettingsExtendedOption(final String id, final Map<String, Object> fields)
  {
    this.id = id;
    this.fields = fields;
    fields.put(OPTION_ID, id);
  }

  public SettingsExtendedOption(final String id)
  {
    this(id, new HashMap<String, Object>());
  }

  /**
   * The only field we require is the id.
   *
   * @return id of the SettingsExtendedOption
   */
  public String getID()
  {
    return id;
  }

  protected int getInteger(final String key, int defaultValue)
  {
    final Object object = fields.get(key);
    if (object == null) return defaultValue;
    if (object instanceof Number)
    {
      return ((Number) object).intValue();
    } else if (object instanceof String)
    {
      try
      {
        return Integer.parseInt((String) object);
      } catch (NumberFormatException e)
      {
        // Fall back to the default
      }
    }
    return defaultValue;
  }

  /**
   * Unlike getInteger, a string that cannot be parsed is not caught here.
   */
  protected long getLong(final String key, long defaultValue)
  {
    final Object object = fields.get(key);
    if (object == null) return defaultValue;
    if (object instanceof Number)
    {
      return ((Number) object).longValue();
    } else if (object instanceof String)
    {
      return Long.parseLong((String) object);
    } else
    {
      return defaultValue;
    }
  }

  protected boolean getBoolean(final String key, boolean defaultValue)
  {
    Object object = fields.get(key);
    if (object == null) return defaultValue;
    if (object instanceof Boolean)
    {
      return (Boolean) object;
    } else if (object instanceof String)
    {
      return Boolean.valueOf((String) object);
    } else
    {
      return defaultValue;
    }
  }

  protected void setInteger(final String key, Integer value)
  {
    fields.put(key, value);
  }

  protected void setLong(final String key, Long value)
  {
    fields.put(key, value);
  }

  /**
   * Stored as the string "true" or "false". getBoolean reads that back through Boolean.valueOf.
   */
  protected void setBoolean(final String key, boolean value)
  {
    fields.put(key, Boolean.toString(value));
  }

  protected void setString(final String key, String value)
  {
    fields.put(key, value);
  }

  /**
   * Null removes the key. Any other value is stored as its toString(), and an empty result also
   * removes the key.
   */
  protected void setStringIfNotNull(final String key, Object value)
  {
    if (value == null)
    {
      fields.remove(key);
    } else
    {
      setStringIfNotBlank(key, value.toString());
    }
  }

  protected void setStringArray(final String key, String[] values)
  {
    if (values == null || values.length == 0)
    {
      fields.remove(key);
    } else
    {
      // Stored as JSON text, for example ["a","b"]. getStringArray parses it back.
      JSONArray parsed = new JSONArray(Arrays.asList(values));
      setString(key, parsed.toString());
    }
  }

  /**
   * Set a string entry inside a JSONArray in this string entry.
   * If the string or its elements are missing or contain invalid data, default to an empty string entry.
   * @param key    key to look up field
   * @param index  index in array, creating previous
   * @param value  String to place inside it
   */
  protected void setStringArray(final String key, int index, String value)
  {
    // Make a copy of this array to guarantee that the length is the index where we need to write to.
    // If this string doesn't exist, it is failed to parse, or it is not a valid array,
    // we still have to make sure we store a valid object under this key.
    String str = getString(key);
    JSONArray use = null;
    if (str != null)
    {
      try
      {
        use = new JSONArray(str);
      } catch (JSONException e) {
        Log.d(TAG, "Unable to parse arrar: " + e);
        use = null;
      }
    }
    if (use == null) {
      use = new JSONArray();
    }
    // Pads with empty strings up to index. For example, ["a"] with index 3 becomes
    // ["a","","",value].
    while (use.length() < index)
    {
      use.put("");
    }
    try
    {
      // A negative index throws here. It is only logged, and an empty array is then not stored.
      use.put(index, value);
    } catch (JSONException e) {
      Log.d(TAG, "Unable to encode string: " + e);
    }
    if (use.length() > 0) {
      setString(key, use.toString());
    }
  }

  protected void setStringIfNotBlank(final String key, String value)
  {
    if (value == null || value.length() == 0)
    {
      fields.remove(key);
      return;
    }
    setString(key, value);
  }

  protected String getString(final String key)
  {
    Object value = fields.get(key);
    if (value == null)
    {
      return null;
    }
    return value.toString();
  }

  /**
   * Set a flag bit on the field OPTION_FLAGS
   *
   * @param flagsBitField individual bit within the current flags field to set.
   * @param flag          whether to set the bit on or off
   */
  protected void setFlag(int flagsBitField, boolean flag)
  {
    setFlag(OPTION_FLAGS, flagsBitField, flag);
  }

  /**
   * Set a flag bit on the target field
   *
   * @param bitField individual bit to set
   * @param flags    whether to set the bit on or off
   */
  protected void setFlag(final String key, int bitField, boolean flags)
  {
    // Example: flags 5 (0b101) with bitField 4 cleared gives 1. Set instead, 2 gives 7. The result
    // is stored as an Integer.
    int flag = getInteger(key, 0);
    setInteger(key, flags ? flag | bitField : (flag & ~bitField));
  }

  /**
   * Takes a bit position rather than a mask: bit 2 means mask 4.
   */
  protected void setBit(final String key, int bit, boolean flag)
  {
    setFlag(key, 1 << bit, flag);
  }

  protected boolean getBit(final String key, int bitField)
  {
    int flag = getInteger(key, 0);
    return (flag & bitField) != 0;
  }

  protected boolean getFlag(final int bitField)
  {
    return getBit(OPTION_FLAGS, bitField);
  }

  /**
   * This is a live view of the fields. Removing from it changes the option.
   */
  public Set<String> getKeySet()
  {
    return fields.keySet();
  }

  protected Map<String, Object> getFields()
  {
    return fields;
  }

  /**
   * Set an extended option as a subset of this extended option by prefixing its individual keys.
   *
   * @param key
   * @param option
   */
  protected void setExtendedOption(String key, SettingsExtendedOption option)
  {
    // Each key is stored as "key.field", which separateFields(key) reverses.
    for (Map.Entry<String, Object> entry : option.getFields().entrySet())
    {
      fields.put(key + "." + entry.getKey(), entry.getValue());
    }
  }

  /**
   * Separate out a subset from this Option's fields into a separate map,
   * stripping the prefixed key from each pulled field and removing those fields from this option.
   *
   * @param key
   * @return the separated fields
   */
  protected Map<String, Object> separateFields(String key)
  {
    // A trailing dot is ensured so "a" does not also match keys like "ab.x".
    if (! key.endsWith(".")) key += ".";
    final Set<String> keys = getKeySet();
    final Map<String, Object> newFields = new HashMap<>();
    final ArrayList<String> keysToMove = new ArrayList<>();

    // Keys are collected first and removed afterwards, because removing while iterating the live
    // key set would fail.
    for (String k : keys)
    {
      if (k.startsWith(key))
      {
        newFields.put(k.substring(key.length()), getFields().get(k));
        keysToMove.add(k);
      }
    }

    for (String k : keysToMove)
    {
      fields.remove(k);
    }
    return newFields;
  }

  /**
   * The simplest way to retrieve a Map for SettingsExtendedOption for sending over a binder
   * is to flatten it out with prefixes.
   * Retrieving these fields from the returning SettingsExtendedOption's fields should require the same prefix.
   * ContentValues are just a map at their heart, so just return this map.
   *
   * @return the map of this SettingsExtendedOption
   */
  public Map<String, Object> serialize()
  {
    final Map<String, Object> values = new HashMap<>();
    serializeWithPrefix(this, null, values);
    return values;
  }

  /**
   * NOTE THAT THIS DOES NOT SERIALIZE NESTED SETTINGSEXTENDEDOPTIONS.
   */
  protected void serializeWithPrefix(SettingsExtendedOption option, String prefix, Map<String, Object> values)
  {
    // With a prefix such as "p", the entry "x" is written as "p.x". Values are copied as they are,
    // nested or not.
    if (option == null) return;
    final Map<String, Object> fields = option.getFields();
    for (Map.Entry<String, Object> entry : fields.entrySet())
    {
      if (prefix != null)
      {
        values.put(prefix + "." + entry.getKey(), entry.getValue());
      } else
      {
        values.put(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Retrieve a field's integer value as a boolean array.
   * This is for retrieving a bitfield array of options for filtering.
   *
   * @param key       key to retrieve
   * @return a BitSet marking which values are filtered
   */
  public static BitSet getBitSet(final ContentValues values, final String key) {
    // Each set bit becomes an index. For example, 5 gives {0, 2}.
    Long value = values.getAsLong(key);
    final BitSet output = new BitSet();
    if (value == null) return output;
    int index = 0;
    while (value != 0) {
      if ((value % 2) != 0) {
        output.set(index);
      }
      ++index;
      // The unsigned shift lets negative values reach zero. A signed shift would loop forever on
      // -1.
      value = value >>> 1;
    }
    return output;
  }

  /**
   * The reverse of getBitSet: {0, 2} gives 5, stored as a Long.
   */
  public void setBits(final String key, final BitSet bitSet)
  {
    long refVal = 0;
    for (int i = bitSet.nextSetBit(0); i >= 0; i = bitSet.nextSetBit(i+1))
    {
      refVal |= (long) 1 << i;
      if (i == Integer.MAX_VALUE) {
        break;  // Avoid overflow of i + 1
      }
    }
    setLong(key, refVal);
  }

  public static int getInteger(final ContentValues values, final String key, final int defaultValue) {
    Integer value = values.getAsInteger(key);
    return (value == null) ? defaultValue : value;
  }

  public static boolean getBoolean(final ContentValues values, final String key, final boolean defaultValue) {
    Boolean value = values.getAsBoolean(key);
    if (value != null) return value;
    // This covers values stored as text, which getAsBoolean may not convert.
    String str = values.getAsString(key);
    if (str == null) return defaultValue;
    return Boolean.valueOf(str);
  }

  public static String[] getStringArray(final ContentValues values, final String key) {
    String str = values.getAsString(key);
    return parseStringArray(str);
  }

  public String[] getStringArray(final String key) {
    String str = getString(key);
    return parseStringArray(str);
  }

  /**
   * Returns null for null input or text that is not a JSON array. Non-string elements are turned
   * into strings.
   */
  private static String[] parseStringArray(final String str) {
    if (str == null) return null;
    JSONArray array = null;
    try {
      array = new JSONArray(str);
      final String[] output = new String[array.length()];
      for (int i = 0; i < array.length(); i++) {
        output[i] = array.getString(i);
      }
      return output;
    } catch (JSONException e) {
      return null;
    }
  }

  public ContentValues getContentValuesFromMap(Map<String, Object> map) {
    Log.w(TAG, "getContentValuesFromMap()");
    ContentValues cValues = new ContentValues();
    if (map != null) {
      for (Map.Entry<String, Object> entry : map.entrySet()) {
          Log.d(TAG, "Converting: " + entry);
        Object entryValue = entry.getValue();
        String entryKey = entry.getKey();
        if (entryKey != null && entryValue != null) {
          // Long, Integer and Boolean keep their types. Anything else, including Double, is stored
          // as its string form. Null keys or values are skipped.
          if (entryValue instanceof Long) {
            cValues.put(entryKey, (Long) entryValue);
          } else if (entryValue instanceof Integer) {
            cValues.put(entryKey, (Integer) entryValue);
          } else if (entryValue instanceof Boolean) {
            cValues.put(entryKey, (Boolean) entryValue);
          } else {
            cValues.put(entryKey, entryValue.toString());
          }
        }
      }
    }
    return cValues;
  }

}
