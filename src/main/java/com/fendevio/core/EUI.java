/*
 * Stores an identifier as a byte array and converts it to and from hex text, a long, and a random
 * locally administered value. Up to MAX_LENGTH bytes can be held, but isValid accepts only 6 or 8
 * bytes that are not all 0x00, not all 0xff and not in a few blocked prefixes. compareTo is built
 * on isValid and drives equals, so all invalid values compare equal, and hashCode returns 0 for
 * each of them. parse and toString use hex bytes with optional ':', '-' or '.' separators.
 */
package com.fendevio.core;

import java.util.Arrays;
import java.util.Locale;

/**
 * Represents a 6 (MAC), 8 (EUI), or 24 byte Extended Unique Identifier.
 */
@SuppressWarnings("StandardVariableNames")
public class EUI implements Comparable<EUI>, Validatable {
    /**
     * Copies at most MAX_LENGTH bytes starting at offset, and a length of zero or less leaves
     * bytes null. Example: a length of 30 copies 24 bytes, and an end past the source's end is
     * zero-filled by Arrays.copyOfRange.
     */
    public EUI(final byte[] bytes, final int offset, final int length) {
        this.bytes = length > 0 ? Arrays.copyOfRange(bytes, offset, Math.min(length, MAX_LENGTH) + offset) : null;
    }

    public EUI(final byte[] bytes) {
        // A null array gives length 0 and so a null bytes field.
        this(bytes,0, bytes != null ? bytes.length : 0);
    }

    public EUI(final byte[] bytes, final int length) {
        this(bytes,0, length);
    }

    /**
     * Produces 6 bytes when the top 16 bits of mac are zero, otherwise 8 big-endian bytes.
     * Example: 0x001122334455L becomes 00:11:22:33:44:55, while any negative mac takes the 8-byte
     * branch.
     */
    public EUI(final long mac) {
        // Arithmetic shift; only its low 16 bits are tested, and bytes[1] takes its low 8.
        final long upper = mac >> 48;
        if((0xffff & upper) == 0L) {
           bytes = new byte[6];
           bytes[0] = (byte)((mac >> 40) & 0xff);
           bytes[1] = (byte)((mac >> 32) & 0xff);
           bytes[2] = (byte)((mac >> 24) & 0xff);
           bytes[3] = (byte)((mac >> 16) & 0xff);
           bytes[4] = (byte)((mac >>  8) & 0xff);
           bytes[5] = (byte)( mac        & 0xff);
        } else {
           bytes = new byte[8];
           bytes[0] = (byte)((mac >> 56) & 0xff);
           bytes[1] = (byte)( upper      & 0xff);
           bytes[2] = (byte)((mac >> 40) & 0xff);
           bytes[3] = (byte)((mac >> 32) & 0xff);
           bytes[4] = (byte)((mac >> 24) & 0xff);
           bytes[5] = (byte)((mac >> 16) & 0xff);
           bytes[6] = (byte)((mac >>  8) & 0xff);
           bytes[7] = (byte)( mac        & 0xff);
        }
    }

    public EUI() {
        this(null);
    }

    /**
     * The constructor copies the array, so the clone shares no storage with this instance; a null
     * bytes stays null.
     */
    @Override
    public Object clone() {
        return new EUI(bytes);
    }

    public static EUI as(final Object obj) {
        return obj != null && obj instanceof EUI ? (EUI)obj : null;
    }

    public boolean isValid() {
        if(bytes == null) {
           return false;
        }
        if(bytes.length != 6 && bytes.length != 8) {
           return false;
        }
        if(bytes.length == 6 && //  MAC==6
        ((bytes[0] == 0 && bytes[1] == 0 && unsignedValue(bytes[2]) == 94) ||  // Block Officially Unassigned MACs.
         (unsignedValue(bytes[0]) == 1 && unsignedValue(bytes[1]) == 0 && unsignedValue(bytes[2]) == 94) ||  // IANA Ethernet Multicast.
         (unsignedValue(bytes[0]) == 51 && unsignedValue(bytes[1]) == 51)                 //  IANA IPv6 Ethernet Multicast.
        )) {
           return false;
        }
        if(bytes.length == 8 && //EUI==8
        ((bytes[0] == 2 && bytes[1] == 0 && unsignedValue(bytes[2]) == 94) ||  // Block Officially Unassigned EUIs.
         (unsignedValue(bytes[0]) == 3 && unsignedValue(bytes[1]) == 0 && unsignedValue(bytes[2]) == 94) // IANA Ethernet Multicast in Second Position.
        )) { 
           return false;
        }
        // zeroMAC stays true only when every byte is 0, and zeroEUI only when every byte is 0xff.
        boolean zeroMAC = true;
        boolean zeroEUI = true;
        for(int i = 0; i < bytes.length; ++i) {
            if(bytes[i] != 0) {
               zeroMAC = false;
            }
            if(unsignedValue(bytes[i]) != 0xff) {
               zeroEUI = false;
            }
        }
        return zeroMAC || zeroEUI ? false : true;
    }

    @Override
    public boolean makeValid() {
        return isValid();
    }

    @Override
    public String toString() {
        return toString(":");
    }

    /**
     * Writes two uppercase hex digits per byte, putting separator between bytes unless it is null
     * or empty. Example: {0x00, 0x1a} gives "00:1A" by default, or "001A" with "".
     */
    public String toString(final String separator) {
        if(bytes == null || bytes.length < 1) {
           return "";
        }
        final StringBuffer str = new StringBuffer();
        for(int i = 0; i < bytes.length; ++i) {
            if(i > 0 && !Strings.isNullOrEmpty(separator)) {
               str.append(separator);
            }
            str.append(hexDigit((unsignedValue(bytes[i]) >> 4) & 0x0f));
            str.append(hexDigit( unsignedValue(bytes[i])       & 0x0f));
        }
        return str.toString();
    }

    /**
     * With a null lhs the order is rhs.compareTo(null) negated, so a valid rhs sorts before the
     * null.
     */
    public static int compare(final EUI lhs, final EUI rhs) {
        if(lhs == null) {
           return rhs == null ? 0 : rhs.compareTo(lhs) * -1;
        }
        return lhs.compareTo(rhs);
    }

    @Override
    public int compareTo(final EUI rhs) {
        // Orders valid before invalid, then shorter before longer, then bytes compared unsigned
        // from the first. Two invalid values give 0, which makes equals treat them as equal.
        if(rhs == null || !rhs.isValid()) { // A null or invalid rhs sorts last.
           return isValid() ? -1 : 0;
        }
        if(!isValid()) {
           return 1;
        }
        if(bytes.length < rhs.bytes.length) {
           return -1;
        } else if(bytes.length > rhs.bytes.length) {
           return 1;
        }
        // Compares unsigned, so 0x80 ranks above 0x7f rather than below it.
        for(int i = 0; i < bytes.length; ++i) {
            final int unsignedValue_i = unsignedValue(bytes[i]);
            final int unsignedValue_rhsi = unsignedValue(rhs.bytes[i]);
            if(unsignedValue_i < unsignedValue_rhsi) {
               return -1;
            } else if(unsignedValue_i > unsignedValue_rhsi) {
               return 1;
            }
        }
        return 0;
    }

    @Override
    public int hashCode() {
        // Rotates the hash left by (i*13)%11 bits before XORing in each byte, giving shifts of 0,
        // 2, 4, 6, 8, 10 for a 6-byte value.
        int hash = 0;
        if(isValid()) {
           for(int i = 0; i < bytes.length; ++i) {
               final int shift = (i * 13) % 11;
               // At shift 0 Java masks hash >> 32 to a shift of 0, but the mask ~(~0 << 0) is 0,
               // so the left part drops out and hash is kept as is.
               hash = ((hash >> (32 - shift)) & ~(~(int)0 << shift)) | (hash << shift);
               hash ^= unsignedValue(bytes[i]);
           }
        }
        // Clearing the sign bit keeps the result non-negative.
        return hash & 0x7fffffff;
    }

    @Override
    public boolean equals(final Object obj) {
        return compareTo(as(obj)) == 0;
    }

    /**
     * Packs the bytes big-endian into a long, so beyond 8 bytes the earliest ones are shifted out.
     * Example: 00:11:22:33:44:55 gives 0x001122334455L.
     */
    public long toLong() {
        if(bytes == null) {
           return 0L;
        }
        long mac = 0L;
        for(int i = 0; i < bytes.length; ++i) {
            mac = (mac << 8) | (0xff & unsignedValue(bytes[i]));
        }
        return mac;
    }

    /**
     * Null or blank text yields an empty, invalid EUI instead of an exception; any other
     * unparsable text throws IllegalArgumentException naming the index where scanning stopped.
     */
    public static EUI parse(final String eui) {
        if(Strings.isNullOrWhiteSpace(eui)) {
           return new EUI();
        }
        int bytesLength = 0;
        // separatorExpected is true while a hex digit may come next: any digit sets it, and after
        // a completed byte it is false until a separator or another digit arrives, so separators
        // are optional but two in a row are rejected.
        boolean separatorExpected = true, secondNibble = false, invalidCharacter = false;
        int firstNibble = 0;
        // At most MAX_LENGTH bytes fit here.
        final byte[] bytes = new byte[MAX_LENGTH];
        int i = 0;
        // The prefix check needs more than two characters, so "0x" alone is scanned as digits and
        // fails on the 'x'.
        if(eui.length() > 2 && eui.charAt(0) == '0' && (eui.charAt(1) == 'X' || eui.charAt(1) == 'x')) {
           i = 2; // Skip Potential 0x Hexadecimal Prefix.
        }
        for(; i < eui.length(); ++i) {
            char current = eui.charAt(i);
            // Whitespace is skipped only between bytes; inside a byte, as in "a b", it reaches the
            // digit branch and fails.
            if(Character.isWhitespace(current) && !secondNibble) {
               continue;
            }
            if((current >= '0' && current <= '9') || (current >= 'A' && current <= 'F') || (current >= 'a' && current <= 'f')) {
               separatorExpected = true;
            }
            if(separatorExpected) {
               if(current >= '0' && current <= '9') {
                  current = (char)(current - '0');
               } else if(current >= 'A' && current <= 'F') {
                  current = (char)(current - 'A' + 10);
               } else if(current >= 'a' && current <= 'f') {
                  current = (char)(current - 'a' + 10);
               } else {
                  invalidCharacter = true;
                  break;
               }
               if(secondNibble) {
                  // A 25th byte makes the whole parse fail.
                  if(bytesLength >= bytes.length) {
                     invalidCharacter = true;
                     break;
                  }
                  bytes[bytesLength++] = (byte)((firstNibble << 4) | current);
                  secondNibble = false;
                  separatorExpected = false;
               } else {
                  secondNibble = true;
                  firstNibble = current;
               }
            } else if(current == ':' || current == '-' || current == '.') {
               separatorExpected = true;
            } else {
               invalidCharacter = true;
               break;
            }
        }
        // Fails on an odd digit count, a trailing separator, no bytes at all, or a bad character.
        // Example: "00-1A-2B" and "001a2b" both give 3 bytes, while "00-1A-" fails.
        if(secondNibble || separatorExpected || bytesLength < 1 || invalidCharacter) {
           throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid EUI \"%s\" at character index %d", eui, i));
        }
        return new EUI(bytes, 0, bytesLength);
    }

    /**
     * Tests bit 41 of toLong(), which is the 0x02 bit of the first byte for a 6-byte value and of
     * the third byte for an 8-byte one.
     */
    public boolean isLocallyAdministered() {
        final long mac = toLong();
        return (mac & (((long)LOCALLY_ADMINISTERED_OUI_BIT) << 24)) != 0;
    }

    private static int unsignedValue(final byte value) {
        return 0xff & value;
    }

    /**
     * Callers mask the value to 0..15, so the 0 fallback is not reached from this class.
     */
    private static char hexDigit(final int value) {
        if(value >= 0 && value <= 9) {
           return (char)('0' + value);
        } else if(value >= 10 && value <= 15) {
           return (char)('A' + (value - 10));
        }
        return 0;
    }

    public static boolean isLocallyAdministered(final long mac) {
        return (mac & (((long)LOCALLY_ADMINISTERED_OUI_BIT) << 24)) != 0;
    }

    public static EUI random() {
        return random(0);
    }

    /**
     * An oui outside 1..0xfffffe is replaced by a random one, and a random pick that hits a listed
     * blocked value becomes SMART_TECHNOLOGIES_OUI; an oui the caller supplies is used as given.
     */
    public static EUI random(final int oui) {
        int OUI = oui;
        if(OUI <= 0 || OUI >= 0xffffff) {
           OUI = Math.max(1, Math. min(0xfffffe, (int)(Math.random() * 0xffffff)));
           if(OUI ==  0x00005e // BLOCK IANA UNASSIGNED OUI.
           || OUI == 0x01005e  // BLOCK IANA MACS.
           || OUI == 0x02005e  // BLOCK IANA EUIS.
           || ((OUI | LOCALLY_ADMINISTERED_OUI_BIT) & 0xffff00) == 0x333300) { // BLOCK IANA IPv6 MAC MULTICASTS.
              OUI = SMART_TECHNOLOGIES_OUI;
           }
        }
        // Sets the locally administered bit and moves the OUI above 24 bits of time, so the top 16
        // bits stay zero and the long constructor yields 6 bytes. Example: OUI 0x000275 gives
        // 0x020275000000 | time.
        final long eui  = ((long)OUI | (long)LOCALLY_ADMINISTERED_OUI_BIT) << 24;
        // Milliseconds since the fixed epoch constant, kept to the low 24 bits, so the values
        // repeat every 16,777,216 ms.
        final long time = (System.currentTimeMillis() - MIDNIGHT_UTC_ON_JANUARY_1ST_2014) & 0xffffff; // ROLL OVER EVERY ~4.6 HOURS.
        return new EUI(eui | time);
    }

    /**
     * Works on the long form that toLong gives: it rejects zero, 48 and 64 bits of ones, and the
     * listed prefixes, each matched after masking off the low bytes.
     */
    public static boolean isValidEui(final long eui) {
        if(eui == 0 || eui == 0xffffffffffffL || eui == 0xffffffffffffffffL) {
           return false;
        }
        if(((eui & ~0xffffffL) == 0x5e000000L) // BLOCK IANA MAC UNASSIGNED OUI.
        || ((eui & ~0xffffffL) == 0x01005e000000L) // BLOCK IANA MAC MULTICASTS
        || ((eui & ~0xffffffffL) == 0x333300000000L) // BLOCK IANA IPV6 MAC MULTICASTS
        || ((eui & ~0xffffffffffL) == 0x02005e0000000000L) // BLOCK IANA EUI UNASSIGNED OUI.
        || ((eui & ~0xffffffffffL) == 0x03005e0000000000L) // BLOCK IANA EUI MULTICASTS
        ) {
           return false;
        }
        return true;
    }

    private static final int LOCALLY_ADMINISTERED_OUI_BIT = 0x020000;
    public static final int    SMART_TECHNOLOGIES_OUI    = 0x000275;

    private static final long MIDNIGHT_UTC_ON_JANUARY_1ST_2014 = 1388534400000L;

    /**
     * Upper bound on stored bytes for the constructors and for parse; isValid still accepts only 6
     * or 8.
     */
    public static final int MAX_LENGTH = 24;

    /**
     * Null when the EUI was built from a null array, blank text or a non-positive length.
     */
    public final byte[] bytes;
}
