/*
 * Defines the four message delivery kinds as int codes and converts them to and from names.
 */
package com.fendevio.protocol;

import java.util.Locale;

public class MessageDelivery {
    public static final int NOTIFICATION = 0;
    public static final int REQUEST = 1;
    public static final int RESPONSE = 2;
    public static final int REJECTION = 3;

    public static int[] values() {
        return new int[] { NOTIFICATION, REQUEST, RESPONSE, REJECTION };
    }

    public static String toString(int delivery) {
        switch (delivery) {
            case NOTIFICATION: return "NOTIFICATION";
            case REQUEST: return "REQUEST";
            case RESPONSE: return "RESPONSE";
            case REJECTION: return "REJECTION";
            // Codes outside 0..3 get a hex name that valueOf parses back, e.g. 31 gives
            // UNKNOWN_MESSAGE_DELIVERY_0x1f.
            default: return java.lang.String.format(Locale.ROOT, "UNKNOWN_MESSAGE_DELIVERY_0x%x", delivery);
        }
    }

    public static int valueOf(Object obj) {
        if (obj == null) {
            return -1;
        } else if (obj instanceof Number) {
            // Any Number is returned as its int value without checking that it is a known
            // delivery.
            return ((Number)obj).intValue();
        } else {
            int value = -1;
            try {
                // Numeric strings are truncated toward zero, e.g. "2.7" gives 2; a negative or
                // unparsable string falls through to name matching.
                value = (int)Double.parseDouble(obj.toString());
            } catch (NumberFormatException e) {}
            if (value >= 0) {
                return value;
            }
            // Names match case-insensitively, and the upper-cased unknown form from toString is
            // read as hex, e.g. 0X1F gives 31; anything else throws.
            String id = obj.toString().toUpperCase(Locale.ROOT);
            switch (id) {
                case "NOTIFICATION": return NOTIFICATION;
                case "REQUEST": return REQUEST;
                case "RESPONSE": return RESPONSE;
                case "REJECTION": return REJECTION;
                default:
                    java.util.regex.Matcher m = java.util.regex.Pattern
                            .compile("UNKNOWN_MESSAGE_DELIVERY_0X([0-9A-F]+)")
                            .matcher(id);
                    if (m.matches()) {
                        return Integer.parseInt(m.group(1), 16);
                    } else {
                        throw new IllegalArgumentException(java.lang.String.format(Locale.ROOT, "No known message delivery \"%s\" in protocol", id));
                    }
            }
        }
    }
}
