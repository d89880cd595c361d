package com.evtatec.iink;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ink-recognition SDK's parameter set (see Engine): values by key.
 */
public class ParameterSet {
    private final Map<String, Object> mValues = new HashMap<>();

    public void setBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public void setString(String key, String value) {
        mValues.put(key, value);
    }

    public void setStringArray(String key, String[] value) {
        mValues.put(key, value.clone());
    }
}
