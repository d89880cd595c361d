/*
 * Wraps one JSON element (an object, an array or a scalar) and converts it on demand to a boolean,
 * number, string or typed array without throwing on wrong types. The constructor sorts its
 * argument into exactly one of mObj, mArr or mVal, and an all-null instance is the null value.
 * Static converters b, d, i, l and s handle raw scalars. The instance methods choose a rule per
 * kind, counting an object as 1 or true and an array as its length. Array edits change the wrapped
 * JSONArray in place and do nothing on other kinds.
 */
package com.norletor.iq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for JSON elements with convenience methods.
 */
public class JsonValue {
    /**
     * Returned by failed lookups such as a and pop, so callers can keep chaining without null
     * checks.
     */
    public static final JsonValue NULL = new JsonValue();

    private final JSONObject mObj;
    /**
     * Built once in the constructor, so o() hands out the same wrapper each time, and edits
     * through it reach mObj.
     */
    private final JsonObject mOc;
    private final JSONArray mArr;
    private final Object mVal;

    JsonValue() {
        mObj = null;
        mOc = null;
        mArr = null;
        mVal = null;
    }

    /**
     * A JSONObject or JSONArray is kept by reference, not copied, so edits through this wrapper
     * show up in the enclosing document.
     */
    public JsonValue(Object o) {
        JSONObject obj = null;
        JSONArray arr = null;
        Object val = null;
        if (o != null) {
            if (o instanceof JSONObject) {
                obj = (JSONObject) o;
            } else if (o instanceof JSONArray) {
                arr = (JSONArray) o;
            } else {
                val = o;
            }
        }
        mObj = obj;
        mOc = mObj != null ? new JsonObject(mObj) : null;
        mArr = arr;
        mVal = val;
    }

    public static JsonValue emptyArray() {
        return new JsonValue(new JSONArray());
    }

    // report things like "0", "false", "" as false
    public static boolean b(Object o) {
        // Any value that is neither Boolean nor Number goes through toString, so "FALSE" and "0"
        // are false while "0.0" and "no" are true.
        if (o == null) {
            return false;
        }
        if (o instanceof Boolean) {
            return (Boolean)o;
        }
        // Decide if Number is truthy: 0 and NaN eval to false.
        if (o instanceof Number) {
            double n = ((Number)o).doubleValue();
            return !Double.isNaN(n) && !(n == 0.0);
        }
        // Decide if String is truthy: "", "0" and "false" eval to false.
        String s = o.toString();
        return ((s != null) && !s.isEmpty() && !s.equalsIgnoreCase("false") && !s.equalsIgnoreCase("0"));
    }

    /**
     * Copies s from offset onward and drops underscores: ("0x1_F", 2) gives "1F".
     */
    static String filterUnderscore(String s, int offset) {
        StringBuilder b = new StringBuilder();
        int n = s.length();
        for (int i = offset; i < n; ++i) {
            char ch = s.charAt(i);
            if (ch == '_') {
                continue;
            }
            b.append(ch);
        }
        return b.toString();
    }

    /**
     * Truncates toward zero. NaN becomes 0 and the infinities become the long extremes. Finite
     * values beyond the long range saturate by Java's cast rule, so 1e30 gives Long.MAX_VALUE.
     */
    public static long clampd(double x) {
        if (Double.isNaN(x)) {
            return 0;
        }
        if (Double.isInfinite(x)) {
            return (x < 0.0) ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        return (long)x;
    }

    public static long clampl(long x) {
        // clamp to +/- (2^54 - 1)
        return Math.max(-0x003f_ffff_ffff_ffffl, Math.min(0x003f_ffff_ffff_ffffl, x));
    }

    /**
     * Saturates a long into int range, so 3000000000 becomes 2147483647 before i(Object) casts it.
     */
    public static long clampi(long x) {
        return Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, x));
    }

    /**
     * Never throws on bad input: null, empty or unparsable text gives NaN. A Byte is read
     * unsigned, so (byte) -1 gives 255, and a Boolean maps to 1 or 0.
     */
    public static double d(Object o) {
        if (o == null) {
            return Double.NaN;
        }
        if (o instanceof Boolean) {
            return ((Boolean)o) ? 1 : 0;
        }
        if (o instanceof Byte) {
            return ((Byte)o) & 0xff;
        }
        if (o instanceof Number) {
            return ((Number)o).doubleValue();
        }
        String s = o.toString();
        if ((s == null) || (s.length() == 0)) {
            return Double.NaN;
        }
        try {
            // Hex and binary literals, underscores allowed
            if (s.startsWith("0x")) {
                // Example: "0x1_F" loses its prefix and underscores to become "1F", which parses
                // as 31. A value too wide for a long throws and ends up as NaN.
                return clampl(Long.parseLong(filterUnderscore(s, 2), 16));
            }
            if (s.startsWith("0b")) {
                return clampl(Long.parseLong(filterUnderscore(s, 2), 2));
            }
            if (s.equalsIgnoreCase("NaN")) {
                return Double.NaN;
            }
            if (s.equalsIgnoreCase("Infinity") || s.equalsIgnoreCase("+Infinity") || s.equalsIgnoreCase("Inf")) {
                return Double.POSITIVE_INFINITY;
            }
            if (s.equalsIgnoreCase("-Infinity") || s.equalsIgnoreCase("-Inf")) {
                return Double.NEGATIVE_INFINITY;
            }
            // Any other text goes to Double.parseDouble after underscores are removed, so
            // "1_000.5" gives 1000.5.
            return Double.parseDouble(filterUnderscore(s, 0));
        }
        catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Chains d, clampd and clampi: "3.9" gives 3, "-2.5" gives -2, "1e12" saturates to 2147483647,
     * and unparsable text gives 0 by way of NaN.
     */
    public static int i(Object o) {
        return (int)clampi(clampd(d(o)));
    }

    public static long l(Object o) {
        return clampd(d(o));
    }

    /**
     * Formats values in spellings that d reads back. A Byte prints as unsigned hex, so (byte) -1
     * gives "0xff", which d turns into 255. Integral boxes print without a decimal point. NaN and
     * the infinities use the words d accepts.
     */
    public static String s(Object o) {
        if (o == null) {
            return "";
        }
        if (o instanceof Boolean) {
            return ((Boolean)o) ? "true" : "false";
        }
        if (o instanceof Byte) {
            return "0x" + Integer.toString(((Byte) o) & 0xff, 16);
        }
        if ((o instanceof Short) || (o instanceof Integer) || (o instanceof Long)) {
            return Long.toString(((Number)o).longValue());
        }
        if ((o instanceof Float) || (o instanceof Double)) {
            double n = ((Number)o).doubleValue();
            if (Double.isNaN(n)) {
                return "NaN";
            }
            if (Double.isInfinite(n)) {
                return (n < 0.0) ? "-Infinity" : "Infinity";
            }
            return Double.toString(n);
        }
        String s = o.toString();
        return (s != null) ? s : "";
    }

    public boolean isNull() {
        return (mObj == null) && (mArr == null) && (mVal == null);
    }

    public boolean isObject() {
        return mObj != null;
    }

    public boolean isArray() {
        return mArr != null;
    }

    /**
     * A scalar counts as one element and null as zero, which matches a, where a scalar answers
     * index 0.
     */
    public int length() {
        if (mArr != null) {
            return mArr.length();
        }
        if (isNull()) {
            return 0;
        }
        return 1;
    }

    /**
     * Negative indexes count from the end: with 3 elements, -1 reads index 2 and -4 stays out of
     * range, giving NULL. A non-array answers index 0 or -1 with itself, so a scalar behaves as a
     * one-element array.
     */
    public JsonValue a(int index) {
        if (mArr != null) {
            if (index < 0) {
                // -1 = mArr.length() - 1
                index += mArr.length();
            }
            if ((index >= 0) && (index < mArr.length())) {
                try {
                    return new JsonValue(mArr.get(index));
                }
                catch (JSONException e) {
                    // null element
                }
            }
            return NULL;
        }
        else if ((index == 0) || (index == -1)) {
            return this;
        }
        return NULL;
    }

    /**
     * Unlike a, this returns Java null when the index is out of range or the value is not an
     * array, and returns the NULL instance for a slot that holds no value, so callers can tell the
     * two cases apart.
     */
    public JsonValue na(int index) {
        if (mArr != null) {
            if (index < 0) {
                // -1 = mArr.length() - 1
                index += mArr.length();
            }
            if ((index >= 0) && (index < mArr.length())) {
                try {
                    return new JsonValue(mArr.get(index));
                }
                catch (JSONException e) {
                    return NULL;
                }
            }
        }
        return null;
    }

    public void add(JsonValue value) {
        push(value);
    }

    public JsonValue accumulate(JsonValue value) {
        return push(value);
    }

    /**
     * Does nothing on a non-array.
     */
    public JsonValue push(JsonValue... values) {
        if (isArray()) {
            for (JsonValue value : values) {
                try {
                    mArr.put(mArr.length(), value.jv());
                } catch (JSONException e) {
                    throw new UnsupportedOperationException("Cannot insert values", e);
                }
            }
        }
        return this;
    }

    /**
     * A negative index counts from the end, so on a 3-element array -1 replaces index 2.
     */
    public JsonValue put(int index, JsonValue value) {
        if (isArray()) {
            if (index < 0) {
                index += mArr.length();
            }
            try {
                mArr.put(index, value.jv());
            } catch (JSONException e) {
                throw new UnsupportedOperationException("Cannot insert values", e);
            }
        }
        return this;
    }

    /**
     * Takes element 0, the front of the array, and removes it. A slot that holds no value is still
     * removed and yields NULL. An empty array or a non-array gives NULL and is left unchanged.
     */
    public JsonValue pop() {
        JsonValue value = NULL;
        if (isArray() && (mArr.length() > 0)) {
            try {
                value = new JsonValue(mArr.get(0));
            } catch (JSONException e) {
                // ignore
            }
            mArr.remove(0);
        }
        return value;
    }

    // existing elements move up by values.length, e.g. 0, 1 become 2, 3
    public JsonValue unshift(JsonValue... values) {
        if (isArray()) {
            int initialLength = mArr.length();
            // Copies from the last element downward so that no slot is overwritten before it has
            // been moved: [A, B] with two new values copies B to index 3, then A to index 2.
            for (int src = initialLength - 1; src >= 0; --src) {
                int dst = src + values.length;
                Object obj = null;
                try {
                    obj = mArr.get(src);
                } catch (JSONException e) {
                    // ignore
                }
                try {
                    mArr.put(dst, obj);
                } catch (JSONException e) {
                    throw new UnsupportedOperationException("Cannot move objects around", e);
                }
            }
            // Then fills the freed front slots in argument order, giving [X, Y, A, B] for
            // unshift(X, Y).
            for (int i = 0; i < values.length; ++i) {
                try {
                    mArr.put(i, values[i].jv());
                } catch (JSONException e) {
                    throw new UnsupportedOperationException("Cannot insert values", e);
                }
            }
        }
        return this;
    }

    public JsonValue shift() {
        if (isArray()) {
            // Removes element 0 and wraps whatever remove returns. A non-array gives NULL and is
            // not changed.
            return new JsonValue(mArr.remove(0));
        }
        return NULL;
    }

    /**
     * Allocates a result the length of the array when dst is null or empty. Otherwise it fills
     * only the first min(length, dst.length) slots and leaves the rest of dst untouched. A slot
     * that holds no value keeps dst's existing entry. A non-array writes its single b() into slot
     * 0, so an object gives true.
     */
    public boolean[] ba(boolean[] dst) {
        if (isArray()) {
            int n = length();
            if ((dst == null) || (dst.length == 0)) {
                dst = new boolean[n];
            }
            for (int i = 0; i < n; ++i) {
                if (i >= dst.length) {
                    break;
                }
                try {
                    dst[i] = b(mArr.get(i));
                } catch (JSONException e) {
                    // null element: keep the default
                }
            }
        }
        else {
            if ((dst == null) || (dst.length == 0)) {
                dst = new boolean[1];
            }
            dst[0] = b();
        }
        return dst;
    }

    public boolean[] ba() {
        return ba(null);
    }

    /**
     * Sizing works as in ba. A non-array puts this itself into slot 0. A slot that holds no value
     * leaves its entry unchanged, which is null in a new array.
     */
    public JsonValue[] va(JsonValue[] result) {
        if (isArray()) {
            int n = length();
            if ((result == null) || (result.length == 0)) {
                result = new JsonValue[n];
            }
            for (int i = 0; i < n; ++i) {
                if (i >= result.length) {
                    break;
                }
                try {
                    result[i] = new JsonValue(mArr.get(i));
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
        else {
            if ((result == null) || (result.length == 0)) {
                result = new JsonValue[1];
            }
            result[0] = this;
        }
        return result;
    }

    public JsonValue[] va() {
        return va(null);
    }

    /**
     * Sizing works as in ba. Elements that are not objects become JsonObject.NULL. A non-array,
     * even an object value, puts JsonObject.NULL into slot 0.
     */
    public JsonObject[] oa(JsonObject[] result) {
        if (isArray()) {
            int n = length();
            if ((result == null) || (result.length == 0)) {
                result = new JsonObject[n];
            }
            for (int i = 0; i < n; ++i) {
                if (i >= result.length) {
                    break;
                }
                JSONObject value = mArr.optJSONObject(i);
                result[i] = (value != null) ? new JsonObject(value) : JsonObject.NULL;
            }
        }
        else {
            if ((result == null) || (result.length == 0)) {
                result = new JsonObject[1];
            }
            result[0] = JsonObject.NULL;
        }
        return result;
    }

    public JsonObject[] oa() {
        return oa(null);
    }

    public String[] sa(String[] result) {
        if (isArray()) {
            int n = length();
            if ((result == null) || (result.length == 0)) {
                result = new String[n];
            }
            for (int i = 0; i < n; ++i) {
                if (i >= result.length) {
                    break;
                }
                result[i] = mArr.optString(i);
            }
        }
        else {
            if ((result == null) || (result.length == 0)) {
                result = new String[1];
            }
            // A scalar gives its text, but an object or null value puts null into slot 0 by way of
            // ns.
            result[0] = ns();
        }
        return result;
    }

    public String[] sa() {
        return sa(null);
    }

    /**
     * Sizing works as in ba. Each element goes through i(Object), so "0x10" stores 16 and
     * unparsable text stores 0.
     */
    public int[] ia(int dst[]) {
        if (isArray()) {
            int n = length();
            if ((dst == null) || (dst.length == 0)) {
                dst = new int[n];
            }
            for (int i = 0; i < n; ++i) {
                if (i >= dst.length) {
                    break;
                }
                try {
                    dst[i] = i(mArr.get(i));
                } catch (JSONException e) {
                    // null element: keep the default
                }
            }
        }
        else {
            if ((dst == null) || (dst.length == 0)) {
                dst = new int[1];
            }
            dst[0] = i();
        }
        return dst;
    }

    public int[] ia() {
        return ia(null);
    }

    public long[] la(long dst[]) {
        if (isArray()) {
            int n = length();
            if ((dst == null) || (dst.length == 0)) {
                dst = new long[n];
            }
            for (int i = 0; i < n; ++i) {
                if (i >= dst.length) {
                    break;
                }
                try {
                    dst[i] = l(mArr.get(i));
                } catch (JSONException e) {
                    // null element: keep the default
                }
            }
        }
        else {
            if ((dst == null) || (dst.length == 0)) {
                dst = new long[1];
            }
            dst[0] = l();
        }
        return dst;
    }

    public long[] la() {
        return la(null);
    }

    /**
     * Unlike ia and la, unparsable elements store NaN here, while a slot that holds no value keeps
     * 0.0 in a new array.
     */
    public double[] da(double[] dst) {
        if (isArray()) {
            int n = length();
            if ((dst == null) || (dst.length == 0)) {
                dst = new double[n];
            }
            for (int i = 0; i < n; ++i) {
                if (i >= dst.length) {
                    break;
                }
                try {
                    dst[i] = d(mArr.get(i));
                } catch (JSONException e) {
                    // null element: keep the default
                }
            }
        }
        else {
            if ((dst == null) || (dst.length == 0)) {
                dst = new double[1];
            }
            dst[0] = d();
        }
        return dst;
    }

    public double[] da() {
        return da(null);
    }

    /**
     * An object counts as true even when it is empty, an array only when it has elements, and a
     * scalar by b(Object).
     */
    public boolean b() {
        if (mObj != null) {
            return true;
        }
        if (mArr != null) {
            return mArr.length() > 0;
        }
        return b(mVal);
    }

    /**
     * An object counts as 1 and an array as its length, so i() on [7, 8] gives 2, not 7. Use
     * a(index).i() to read an element.
     */
    public int i() {
        if (mObj != null) {
            return 1;
        }
        if (mArr != null) {
            return mArr.length();
        }
        return i(mVal);
    }

    public long l() {
        if (mObj != null) {
            return 1;
        }
        if (mArr != null) {
            return mArr.length();
        }
        return l(mVal);
    }

    public double d() {
        if (mObj != null) {
            return 1;
        }
        if (mArr != null) {
            return mArr.length();
        }
        return d(mVal);
    }

    /**
     * Objects and arrays print as JSON text. Scalars use s(Object), so a null value gives "".
     */
    public String s() {
        if (mObj != null) {
            return mObj.toString();
        }
        if (mArr != null) {
            return mArr.toString();
        }
        return s(mVal);
    }

    /**
     * Only scalars give text. An object, an array or a null value gives null.
     */
    public String ns() {
        return mVal != null ? s(mVal) : null;
    }

    /**
     * Never returns null: a non-object gives JsonObject.NULL, whose reads are empty, while no()
     * returns null in that case.
     */
    public JsonObject o() {
        return mOc != null ? mOc : JsonObject.NULL;
    }

    public JsonObject no() {
        return mOc;
    }

    public HwStatus st() {
        return HwStatus.withId(s());
    }

    /**
     * Gives back the held org.json value itself, not a copy, so put and push insert a shared
     * element into the other container.
     */
    public Object jv() {
        if (mObj != null) {
            return mObj;
        }
        if (mArr != null) {
            return mArr;
        }
        return mVal;
    }

    public JSONObject jo() {
        return mObj;
    }

    public JSONArray ja() {
        return mArr;
    }
}
