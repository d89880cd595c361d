/*
 * Maps an integer, read at run time through reflection, to one of four levels and falls back to
 * FULL when the value cannot be read. current() reads the value afresh on each call and resolves
 * it through withAxl.
 */
package com.norletor.iq;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

public enum SecadaAxl {

    FULL(0),
    NO_GMS(1),
    NO_APPS(2),
    NO_IQ(3);
    
    public final int axl;
    
    private SecadaAxl(int axl) {
        this.axl = axl;
    }
    
    /**
     * True for FULL and NO_GMS, whose axl is below 2.
     */
    public boolean hasApps() {
        return axl < NO_APPS.axl;
    }
    
    /**
     * Unknown values are clamped: anything below 3, such as -1, gives FULL, and anything above 3,
     * such as 7, gives NO_IQ.
     */
    public static final SecadaAxl withAxl(int axl) {
        for (SecadaAxl value : values()) {
            if (value.axl == axl) {
                return value;
            }
        }
        return axl < NO_IQ.axl ? FULL : NO_IQ;
    }

    /**
     * Loads the property class by name and invokes its static no-argument method. An empty
     * Optional, any listed exception (logged under the "iq-core" tag) or any other Throwable
     * yields 0, which withAxl turns into FULL.
     */
    private static int secada_axl() {
        try {
            try {
                final Class<?> library = FULL.getClass().getClassLoader().loadClass("com.norletor.iq.HwDataSysprop");
                final Method method = library.getMethod("secada_axl");
                final Optional<Integer> result = (Optional<Integer>) method.invoke(null);
                return result.orElse(0);

            } catch (ClassNotFoundException | NoSuchMethodException | SecurityException ex) {
                Log.e("iq-core", "Failed to load sysprop library", ex);
                return 0;
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                Log.e("iq-core", "Failed to get sysprop value", ex);
                return 0;
            } catch (ClassCastException ex) {
                Log.e("iq-core", "Failed to convert sysprop value", ex);
                return 0;
            }
        } catch (Throwable ex) {
            return 0;
        }
    }

    public static final SecadaAxl current() {
        return withAxl(secada_axl());
    }
}
