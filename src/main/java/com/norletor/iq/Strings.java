/*
 * Compares and case-converts CharSequences one character at a time, accepting null and treating
 * null and empty as the same.
 */
package com.norletor.iq;

public class Strings {

    public static boolean isNothing(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Returns the alternative as written, not the input: match("uhd", "4K", "UHD") gives "UHD".
     * Returns null when nothing matches or the list is empty, and an empty value matches an empty
     * alternative.
     */
    public static String match(CharSequence value, String... values) {
        for (String v : values) {
            if (equalsIgnoreCase(value, v)) {
                return v;
            }
        }
        return null;
    }

    public static boolean matches(CharSequence value, String... alternatives) {
        return match(value, alternatives) != null;
    }

    /**
     * Folds each char with Character.toLowerCase, which ignores locale and works on single UTF-16
     * units, so the lengths must agree before the loop runs.
     */
    public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
        if (isNothing(a)) {
            return isNothing(b);
        }
        if (isNothing(b)) {
            return false;
        }
        final int length = a.length();
        if (length != b.length()) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (Character.toLowerCase(a.charAt(i)) != Character.toLowerCase(b.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns "" rather than null for null input. Each char is converted on its own, so the result
     * has the same length as the input.
     */
    public static String toLowerCase(CharSequence c) {
        if (isNothing(c)) {
            return "";
        }
        final StringBuilder builder = new StringBuilder(c);
        final int n = builder.length();
        for (int i = 0; i < n; i++) {
            builder.setCharAt(i, Character.toLowerCase(builder.charAt(i)));
        }
        return builder.toString();
    }

    public static String toUpperCase(CharSequence c) {
        if (isNothing(c)) {
            return "";
        }
        final StringBuilder builder = new StringBuilder(c);
        final int n = builder.length();
        for (int i = 0; i < n; i++) {
            builder.setCharAt(i, Character.toUpperCase(builder.charAt(i)));
        }
        return builder.toString();
    }
}
