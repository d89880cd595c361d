/*
 * Writes one value into Android's System, Secure or Global settings table through a shared Wrapper
 * interface, so a caller picks the table by choosing a constant and then calls put the same way
 * for all three. Each constant tests the value's runtime type in the order Integer, Float, String,
 * Long and forwards it to that table's matching put method, and other types end in
 * IllegalArgumentException. The class holds no state and has no instances.
 */
package com.norletor.iq;

import android.content.ContentResolver;
import android.provider.Settings;

public final class AndroidSettings {
    private AndroidSettings() { }

    /**
     * Implemented only by the three constants below, where name is the settings key and value must
     * be one of the four boxed types they accept.
     */
    public interface Wrapper {
        void put(ContentResolver cr, String name, Object value);
    }

    public static final Wrapper SYSTEM = new Wrapper() {
        @Override
        public void put(ContentResolver cr, String name, Object value) {
            // Only these exact boxed types are accepted, so a Double, Short or Boolean reaches the
            // exception branch and must be converted before calling put.
            if (value instanceof Integer) {
                Settings.System.putInt(cr, name, (Integer)value);
            } else if (value instanceof Float) {
                Settings.System.putFloat(cr, name, (Float)value);
            } else if (value instanceof String) {
                Settings.System.putString(cr, name, (String)value);
            } else if (value instanceof Long) {
                Settings.System.putLong(cr, name, (Long)value);
            } else {
                // A null value fails every instanceof test and lands here, where value.getClass()
                // throws NullPointerException instead.
                throw new IllegalArgumentException("Not supported type: " + value.getClass());
            }
        }
    };

    public static final Wrapper SECURE = new Wrapper() {
        @Override
        public void put(ContentResolver cr, String name, Object value) {
            if (value instanceof Integer) {
                Settings.Secure.putInt(cr, name, (Integer)value);
            } else if (value instanceof Float) {
                Settings.Secure.putFloat(cr, name, (Float)value);
            } else if (value instanceof String) {
                Settings.Secure.putString(cr, name, (String)value);
            } else if (value instanceof Long) {
                Settings.Secure.putLong(cr, name, (Long)value);
            } else {
                throw new IllegalArgumentException("Not supported type: " + value.getClass());
            }
        }
    };

    public static final Wrapper GLOBAL = new Wrapper() {
        @Override
        public void put(ContentResolver cr, String name, Object value) {
            if (value instanceof Integer) {
                Settings.Global.putInt(cr, name, (Integer)value);
            } else if (value instanceof Float) {
                Settings.Global.putFloat(cr, name, (Float)value);
            } else if (value instanceof String) {
                Settings.Global.putString(cr, name, (String)value);
            } else if (value instanceof Long) {
                Settings.Global.putLong(cr, name, (Long)value);
            } else {
                throw new IllegalArgumentException("Not supported type: " + value.getClass());
            }
        }
    };
}
