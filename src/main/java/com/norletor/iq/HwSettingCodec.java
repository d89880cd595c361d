/*
 * Converts a setting between its string form and a typed value. Each constant supplies decode, and
 * the base encode uses toString. put picks the ContentValues.put overload that matches the value's
 * runtime type.
 */
package com.norletor.iq;

import android.content.ContentValues;

/**
 * Coder and decoder used with {@link HwSetting}.
 */
public abstract class HwSettingCodec<V> {
  public static final HwSettingCodec<String> STRING = new HwSettingCodec<String>() {
    @Override
    public String decode(String data) {
      return data;
    }
  };

  public static final HwSettingCodec<Boolean> BOOLEAN = new HwSettingCodec<Boolean>() {
    @Override
    public Boolean decode(String data) {
      // Example: "TRUE" gives true, "no" gives false, "5" gives true through the integer test, and
      // "abc" or null gives false, because Integer.valueOf throws NumberFormatException for both.
      if ("1".equals(data) || "true".equalsIgnoreCase(data) || "yes".equalsIgnoreCase(data)) {
        return true;
      } else if ("0".equals(data) || "false".equalsIgnoreCase(data) || "no".equalsIgnoreCase(data)) {
        return false;
      }

      try {
        return Integer.valueOf(data) != 0;
      } catch (NumberFormatException e) {
        return false;
      }
    }

    @Override
    public String encode(Boolean value) {
      // A null Boolean encodes as "0".
      return value != null && value ? "1" : "0";
    }
  };

  public static final HwSettingCodec<Integer> INTEGER = new HwSettingCodec<Integer>() {
    @Override
    public Integer decode(String data) {
      // Non-numeric input throws NumberFormatException, as do the LONG, FLOAT and DOUBLE decoders.
      return Integer.valueOf(data);
    }
  };

  public static final HwSettingCodec<Long> LONG = new HwSettingCodec<Long>() {
    @Override
    public Long decode(String data) {
      return Long.valueOf(data);
    }
  };

  public static final HwSettingCodec<Float> FLOAT = new HwSettingCodec<Float>() {
    @Override
    public Float decode(String data) {
      return Float.valueOf(data);
    }
  };

  public static final HwSettingCodec<Double> DOUBLE = new HwSettingCodec<Double>() {
    @Override
    public Double decode(String data) {
      return Double.valueOf(data);
    }
  };

  public abstract V decode(String data);

  /**
   * Returns the value unchanged unless a subclass overrides it.
   */
  public Object prepare(V value) {
    return value;
  }

  public String encode(V value) {
    // Throws NullPointerException for a null value unless overridden, as BOOLEAN does.
    return value.toString();
  }

  public static void put(ContentValues self, String key, Object value) {
    if (value instanceof Boolean) {
      self.put(key, (Boolean) value);
    } else if (value instanceof Integer) {
      self.put(key, (Integer) value);
    } else if (value instanceof Float) {
      self.put(key, (Float) value);
    } else if (value instanceof String) {
      self.put(key, (String) value);
    } else if (value instanceof Short) {
      self.put(key, (Short) value);
    } else if (value instanceof Long) {
      self.put(key, (Long) value);
    } else if (value instanceof Double) {
      self.put(key, (Double) value);
    } else if (value instanceof Byte) {
      self.put(key, (Byte) value);
    } else if (value instanceof byte[]) {
      self.put(key, (byte[]) value);
    } else {
      // A null value reaches this branch, where value.getClass() throws NullPointerException.
      throw new IllegalArgumentException("Not supported type: " + value.getClass());
    }
  }

  public V coerce(Object data) {
    // Unchecked cast; a wrong type shows up as ClassCastException only where the result is used as
    // V.
    return (V) data;
  }
}
