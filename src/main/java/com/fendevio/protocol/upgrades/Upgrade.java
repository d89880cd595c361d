/*
 * Defines the protocol upgrade type codes as int constants and converts between codes, names and
 * payload classes. valueOf accepts Numbers, numeric text, the four names in any case, and the
 * "UNKNOWN_PROTOCOL_UPGRADE_0x…" form that toString produces for unmatched codes. That form parses
 * back to the same code, so the two methods round-trip. toClass maps each code to its payload
 * subclass and falls back to the base UpgradePayload for any other code.
 */
package com.fendevio.protocol.upgrades;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Upgrade {
    //--------------------------------------------------------------------------
    //
    //  Enumeration
    //
    //--------------------------------------------------------------------------

    public static final int CONTINUE_UPGRADES = 0;
    public static final int PROTOCOL_VERSION = 1;
    public static final int PACKET_LENGTH = 2;
    public static final int PACKET_RATE = 3;

    /**
     * MSB index 14 plus one gives a 15-bit field, which covers codes 0 to 32767.
     */
    public static int FIELD_MSB_INDEX = 14;
    public static int FIELD_LENGTH_BITS = FIELD_MSB_INDEX + 1;

    public static final int[] values() {
        return new int[]{
            CONTINUE_UPGRADES,
            PROTOCOL_VERSION,
            PACKET_LENGTH,
            PACKET_RATE
        };
    }

    /**
     * The steps run in a set order: null gives -1, a Number gives its intValue, and numeric text
     * gives its truncated value. Then comes a case-insensitive name match, then the unknown-hex
     * form, and anything left throws IllegalArgumentException.
     */
    public static int valueOf(Object value) {
        if (value == null) return -1;
        if ((value instanceof Number)) return ((Number)value).intValue();
        int valueInt = -1;
        try {
            // Parsing through Double truncates fractional text, so "3.9" gives 3. A
            // NumberFormatException is swallowed, and valueInt stays -1.
            valueInt = (int)Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {}
        // Negative numeric text such as "-1" fails this check and falls through to name matching.
        // There it matches nothing and ends in the exception.
        if (valueInt >= 0) return valueInt;
        String name = value.toString().toUpperCase(Locale.ROOT);
        switch (name) {
            case "CONTINUE_UPGRADES": return CONTINUE_UPGRADES;
            case "PROTOCOL_VERSION": return PROTOCOL_VERSION;
            case "PACKET_LENGTH": return PACKET_LENGTH;
            case "PACKET_RATE": return PACKET_RATE;
        }
        // Upper-casing turns the "0x" prefix written by toString(int) into "0X"
        Matcher unknown = Pattern.compile("UNKNOWN_PROTOCOL_UPGRADE_0x([0-9A-F]+)", Pattern.CASE_INSENSITIVE).matcher(name);
        // For example, "unknown_protocol_upgrade_0x1f" is upper-cased to "…0X1F", and its hex
        // digits give 31. A digit string too long for an int makes Integer.parseInt throw
        // NumberFormatException.
        if (unknown.matches()) return Integer.parseInt(unknown.group(1), 16);
        throw new IllegalArgumentException(String.format(Locale.ROOT, "No known protocol upgrade \"%s\" in protocol", name));
    }

    public static String toString(int value) {
        switch (value) {
            case CONTINUE_UPGRADES: return "CONTINUE_UPGRADES";
            case PROTOCOL_VERSION: return "PROTOCOL_VERSION";
            case PACKET_LENGTH: return "PACKET_LENGTH";
            case PACKET_RATE: return "PACKET_RATE";
        }
        // Unmatched codes are written in lowercase hex, so 31 becomes
        // "UNKNOWN_PROTOCOL_UPGRADE_0x1f".
        return String.format(Locale.ROOT, "UNKNOWN_PROTOCOL_UPGRADE_0x%x", value);
    }

    public static Class<? extends UpgradePayload> toClass(int value) {
        switch (value) {
            case CONTINUE_UPGRADES: return ContinueUpgrades.class;
            case PROTOCOL_VERSION: return ProtocolVersion.class;
            case PACKET_LENGTH: return PacketLength.class;
            case PACKET_RATE: return PacketRate.class;
        }
        // The base class's toJSON and fromJSON do nothing, so a payload of an unknown type
        // converts to and from JSON as empty.
        return UpgradePayload.class;
    }
}
