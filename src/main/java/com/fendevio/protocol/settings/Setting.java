/*
 * Defines the numeric device setting codes and converts them to and from names. It also picks the
 * SettingPayload subclass used for a setting's payload. valueOf accepts numbers, numeric text,
 * case-insensitive names, or the generated UNKNOWN_ names that toString gives codes outside the
 * list, so any toString output parses back to its code. toClass tries one lookup per group of
 * related settings; each lookup first checks membership, then chooses a class from the direction
 * and read/write values. A null from a group passes on to later groups, and anything left
 * unresolved ends at SettingPayload.class.
 */
package com.fendevio.protocol.settings;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings( "unused" )
public class Setting {
    /**
     * Identifier width is 15 bits, with its top bit at index 14.
     */
    public static       int FIELD_LENGTH_BITS = 15;
    public static       int FIELD_MSB_INDEX   = 14;

    /**
     * Codes run from 0x0001 to 0x001A with 0x0013 unassigned, so 0x0013 gets a generated unknown
     * name from toString.
     */
    public static final int SYSTEM_PART_NUMBER = 0x0001;
    public static final int CCA_PART_NUMBER    = 0x0002;

    public static final int SYSTEM_SERIAL_NUMBER = 0x0003;
    public static final int CCA_SERIAL_NUMBER    = 0x0004;

    public static final int APP1_FIRMWARE_VERSION = 0x0005;
    public static final int APP2_FIRMWARE_VERSION = 0x0006;
    public static final int MTA_FIRMWARE_VERSION = 0x0007;
    public static final int BOOTLOADER_FIRMWARE_VERSION = 0x0008;

    public static final int BLUETOOTH_MAC_ADDRESS = 0x0009;
    public static final int WIFI_MAC_ADDRESS      = 0x000A;

    public static final int CAMERA_CONFIGURATION = 0x000B;
    public static final int BIST_CAMERA_DATA     = 0x000C;
    public static final int ORIENT_CAMERA_DATA   = 0x000D;

    public static final int CFT_TEST_RECORD = 0x000E;
    public static final int SFT_TEST_RECORD = 0x000F;

    public static final int ILLUMINATED_ICON     = 0x0010;

    public static final int MOST_RECENT_TOUCH_INPUT = 0x0011;

    public static final int CALIBRATION_RESULTS = 0x0012;

    public static final int TEST_MODE = 0x0014;

    public static final int FIRMWARE_COMPONENT = 0x0015;

    public static final int CONNECTION_PASSKEY    = 0x0016;
    public static final int CONFIGURATION_PASSKEY = 0x0017;

    public static final int FULL_CALIBRATION = 0x0018;

    public static final int DISPLAY_CONFIGURATION = 0x0019;

    public static final int APPLICATION_CONFIG = 0x001A;

    /**
     * Builds a new array of all 25 codes on each call, so modifying the result does not affect
     * later calls.
     */
    public static final int[] values() {
        return new int[] {
            SYSTEM_PART_NUMBER,
            CCA_PART_NUMBER,

            SYSTEM_SERIAL_NUMBER,
            CCA_SERIAL_NUMBER,

            APP1_FIRMWARE_VERSION,
            APP2_FIRMWARE_VERSION,
            MTA_FIRMWARE_VERSION,
            BOOTLOADER_FIRMWARE_VERSION,

            BLUETOOTH_MAC_ADDRESS,
            WIFI_MAC_ADDRESS,

            CAMERA_CONFIGURATION,

            BIST_CAMERA_DATA,
            ORIENT_CAMERA_DATA,

            CFT_TEST_RECORD,
            SFT_TEST_RECORD,

            ILLUMINATED_ICON,
            MOST_RECENT_TOUCH_INPUT,

            CALIBRATION_RESULTS,

            TEST_MODE,
            FIRMWARE_COMPONENT,

            CONNECTION_PASSKEY,
            CONFIGURATION_PASSKEY,

            FULL_CALIBRATION,

            DISPLAY_CONFIGURATION,

            APPLICATION_CONFIG
        };
    }

    public static int valueOf( Object o ) {
        // Null maps to -1 rather than throwing.
        if ( o == null ) {
            return -1;
        }
        if ( o instanceof Number ) {
            // Any Number is truncated to int with no range check, so a negative Number is returned
            // as is.
            return ((Number)o).intValue();
        } else {
            int v = -1;
            try {
                // Numeric text is parsed as a double and truncated: "22" gives 22 and "5.9" gives
                // 5. Unparseable text and negative results go on to the name lookup, where "-3"
                // matches nothing and throws.
                v = (int)Double.parseDouble(o.toString());
            } catch ( NumberFormatException ignore ) {
            }
            if (v >= 0) {
                return v;
            }
        }
        // Upper-casing with the root locale makes name matching case-insensitive whatever the
        // default locale is.
        String s = o.toString().toUpperCase(Locale.ROOT);
        switch(s) {
            case "SYSTEM_PART_NUMBER":           return SYSTEM_PART_NUMBER;
            case "CCA_PART_NUMBER":              return CCA_PART_NUMBER;
            case "SYSTEM_SERIAL_NUMBER":         return SYSTEM_SERIAL_NUMBER;
            case "CCA_SERIAL_NUMBER":            return CCA_SERIAL_NUMBER;
            case "APP1_FIRMWARE_VERSION":        return APP1_FIRMWARE_VERSION;
            case "APP2_FIRMWARE_VERSION":        return APP2_FIRMWARE_VERSION;
            case "MTA_FIRMWARE_VERSION":         return MTA_FIRMWARE_VERSION;
            case "BOOTLOADER_FIRMWARE_VERSION":  return BOOTLOADER_FIRMWARE_VERSION;
            case "BLUETOOTH_MAC_ADDRESS":        return BLUETOOTH_MAC_ADDRESS;
            case "WIFI_MAC_ADDRESS":             return WIFI_MAC_ADDRESS;
            case "CAMERA_CONFIGURATION":         return CAMERA_CONFIGURATION;
            case "BIST_CAMERA_DATA":             return BIST_CAMERA_DATA;
            case "ORIENT_CAMERA_DATA":           return ORIENT_CAMERA_DATA;
            case "CFT_TEST_RECORD":              return CFT_TEST_RECORD;
            case "SFT_TEST_RECORD":              return SFT_TEST_RECORD;
            case "ILLUMINATED_ICON":             return ILLUMINATED_ICON;
            case "MOST_RECENT_TOUCH_INPUT":      return MOST_RECENT_TOUCH_INPUT;
            case "CALIBRATION_RESULTS":          return CALIBRATION_RESULTS;
            case "TEST_MODE":                    return TEST_MODE;
            case "FIRMWARE_COMPONENT":           return FIRMWARE_COMPONENT;
            case "CONNECTION_PASSKEY":           return CONNECTION_PASSKEY;
            case "CONFIGURATION_PASSKEY":        return CONFIGURATION_PASSKEY;
            case "FULL_CALIBRATION":             return FULL_CALIBRATION;
            case "DISPLAY_CONFIGURATION":        return DISPLAY_CONFIGURATION;
            case "APPLICATION_CONFIG":           return APPLICATION_CONFIG;
            default: {
                // Accept the generated names of unknown settings, as produced by toString().
                Pattern regex = Pattern.compile("UNKNOWN_DEVICE_CONFIGURATION_SETTING_0X([0-9A-F]+)");
                Matcher m = regex.matcher(s);
                if (m.matches()) {
                    // More hex digits than fit in an int, such as FFFFFFFF, make Integer.parseInt
                    // throw NumberFormatException.
                    return Integer.parseInt(m.group(1), 16);
                }
                // Otherwise, something is broken.
                throw new IllegalArgumentException(String.format(Locale.ROOT, "No known device configuration setting \"%s\" in protocol", s));
            }
        }
    }

    public static String toString( int setting ) {
        switch ( setting )
        {
            case SYSTEM_PART_NUMBER: return "SYSTEM_PART_NUMBER";
            case CCA_PART_NUMBER: return "CCA_PART_NUMBER";
            case SYSTEM_SERIAL_NUMBER: return "SYSTEM_SERIAL_NUMBER";
            case CCA_SERIAL_NUMBER: return "CCA_SERIAL_NUMBER";
            case APP1_FIRMWARE_VERSION: return "APP1_FIRMWARE_VERSION";
            case APP2_FIRMWARE_VERSION: return "APP2_FIRMWARE_VERSION";
            case MTA_FIRMWARE_VERSION: return "MTA_FIRMWARE_VERSION";
            case BOOTLOADER_FIRMWARE_VERSION: return "BOOTLOADER_FIRMWARE_VERSION";
            case BLUETOOTH_MAC_ADDRESS: return "BLUETOOTH_MAC_ADDRESS";
            case WIFI_MAC_ADDRESS: return "WIFI_MAC_ADDRESS";
            case CAMERA_CONFIGURATION: return "CAMERA_CONFIGURATION";
            case BIST_CAMERA_DATA: return "BIST_CAMERA_DATA";
            case ORIENT_CAMERA_DATA: return "ORIENT_CAMERA_DATA";
            case CFT_TEST_RECORD: return "CFT_TEST_RECORD";
            case SFT_TEST_RECORD: return "SFT_TEST_RECORD";
            case ILLUMINATED_ICON: return "ILLUMINATED_ICON";
            case MOST_RECENT_TOUCH_INPUT: return "MOST_RECENT_TOUCH_INPUT";
            case CALIBRATION_RESULTS: return "CALIBRATION_RESULTS";
            case TEST_MODE: return "TEST_MODE";
            case FIRMWARE_COMPONENT: return "FIRMWARE_COMPONENT";
            case CONNECTION_PASSKEY: return "CONNECTION_PASSKEY";
            case CONFIGURATION_PASSKEY: return "CONFIGURATION_PASSKEY";
            case FULL_CALIBRATION: return "FULL_CALIBRATION";
            case DISPLAY_CONFIGURATION: return "DISPLAY_CONFIGURATION";
            case APPLICATION_CONFIG: return "APPLICATION_CONFIG";
            default:
                // Unnamed codes, including 0x0013, get a generated name that valueOf accepts back.
                return String.format( Locale.ROOT, "UNKNOWN_DEVICE_CONFIGURATION_SETTING_0x%x", setting );
        }
    }

    // Source direction 0 is a get; data direction 1 reads, 2 writes, 0 reads and writes.
    private static Class< ? extends SettingPayload > lookup(
        int setting,
        int dir,
        int rw,
        Class< ? extends SettingPayload > dirGetRClass,
        Class< ? extends SettingPayload > dirGetWClass,
        Class< ? extends SettingPayload > dirSetRClass,
        Class< ? extends SettingPayload > dirSetWClass,
        int... targetSettings
    ) {
        // A code outside this group returns null, so toClass moves on to the next group.
        if ( !isTargetSetting( setting, targetSettings ) ) {
            return null;
        }

        // Any dir other than 0 is treated as the set direction.
        if ( dir == 0 ) {
            // With dir 0, rw 1 picks dirGetRClass and rw 2 or 0 picks dirGetWClass; any other rw
            // falls through to null.
            if ( rw == 1 ) {
                return dirGetRClass;
            } else if ( rw == 2 || rw == 0 ) {
                return dirGetWClass;
            }
        } else {
            // With a nonzero dir, rw 1 and 2 pick the set classes, while rw 0 has no class and
            // yields null.
            if ( rw == 1 ) {
                return dirSetRClass;
            } else if ( rw == 2 ) {
                return dirSetWClass;
            }
        }

        // A null here, or a null class passed in, sends toClass on to later groups and finally to
        // SettingPayload.class.
        return null;
    }

    private static Class < ? extends SettingPayload > lookupRDWR(
        int setting,
        int dir,
        int rw,
        Class< ? extends SettingPayload > getClass,
        Class< ? extends SettingPayload > setClass,
        int... targetSettings
    ) {
        // Dir 0 with rw 1 gets getClass. Dir 0 with rw 2 or 0, and a nonzero dir with rw 1 or 2,
        // all get setClass.
        return lookup( setting, dir, rw, getClass, setClass, setClass, setClass, targetSettings );
    }

    private static Class< ? extends SettingPayload > lookupRDONLY(
        int setting,
        int dir,
        int rw,
        Class< ? extends SettingPayload > getClass,
        Class< ? extends SettingPayload > setClass,
        int... targetSettings
    ) {
        // Both set-direction slots are null, so a nonzero dir never resolves here and the setting
        // falls back to SettingPayload.class.
        return lookup( setting, dir, rw, getClass, setClass, null, null, targetSettings );
    }

    private static boolean isTargetSetting( int setting, int[] targetSettings ) {
        // Linear scan over the varargs; an empty list matches nothing.
        for ( int t = 0; t < targetSettings.length; t++ ) {
            if ( setting == targetSettings[t] ) {
                return true;
            }
        }
        return false;
    }

    public static Class< ? extends SettingPayload > toClass( int setting, int dir, int rw ) {

        // Reserved data direction.
        if (rw == 3) {
            return null;
        }

        Class< ? extends SettingPayload > c;

        // No code appears in more than one group, so group order does not change the result.
        // SYSTEM_SERIAL_NUMBER with dir 0 and rw 2 skips this group and gets SerialNumber.class
        // from the next; with dir 0 and rw 1 it gets SettingPayload.class.
        if ( (c = lookupRDWR( setting, dir, rw, SettingPayload.class, PartNumber.class, SYSTEM_PART_NUMBER, CCA_PART_NUMBER) ) != null ) {
            return c;
        }

        if ( (c = lookupRDWR( setting, dir, rw, SettingPayload.class, SerialNumber.class, SYSTEM_SERIAL_NUMBER, CCA_SERIAL_NUMBER) ) != null ) {
            return c;
        }

        if ( (c = lookupRDONLY( setting, dir, rw, SettingPayload.class, FirmwareVersion.class, APP1_FIRMWARE_VERSION, APP2_FIRMWARE_VERSION, MTA_FIRMWARE_VERSION, BOOTLOADER_FIRMWARE_VERSION) ) != null ) {
            return c;
        }

        if ( (c = lookupRDWR( setting, dir, rw, SettingPayload.class, MACAddress.class, BLUETOOTH_MAC_ADDRESS, WIFI_MAC_ADDRESS) ) != null ) {
            return c;
        }

        if ( (c = lookupRDONLY( setting, dir, rw, SettingPayload.class, CameraConfiguration.class, CAMERA_CONFIGURATION) ) != null ) {
            return c;
        }

        if ( (c = lookupRDONLY( setting, dir, rw, CameraSegment.class, CameraData.class, BIST_CAMERA_DATA, ORIENT_CAMERA_DATA) ) != null ) {
            return c;
        }

        // The one group with distinct classes per case. A get with rw 1 gives SettingPayload and a
        // get with rw 2 or 0 gives TestRecord. A set with rw 1 gives TestResult and a set with rw
        // 2 gives TestRecord.
        if ( (c = lookup( setting, dir, rw, SettingPayload.class, TestRecord.class, TestResult.class, TestRecord.class, CFT_TEST_RECORD, SFT_TEST_RECORD ) ) != null ) {
            return c;
        }

        if ( (c = lookupRDWR( setting, dir, rw, IlluminatedIcon.class, IlluminatedIconState.class, ILLUMINATED_ICON) ) != null ) {
            return c;
        }

        if ( (c = lookupRDONLY( setting, dir, rw, SettingPayload.class, MostRecentTouchInput.class, MOST_RECENT_TOUCH_INPUT) ) != null ) {
            return c;
        }

        if ( (c = lookupRDONLY( setting, dir, rw, CalibrationSegment.class, CalibrationResults.class, CALIBRATION_RESULTS) ) != null ) {
            return c;
        }

        if ( (c = lookupRDWR( setting, dir, rw, TestMode.class, TestMode.class, TEST_MODE ) ) != null ) {
            return c;
        }

        if ( (c = lookupRDONLY( setting, dir, rw, FirmwareComponent.class, FirmwareComponent.class, FIRMWARE_COMPONENT )) != null ) {
            return c;
        }

        // A get with rw 1 has a null class here, so FULL_CALIBRATION then resolves to
        // SettingPayload.class at the end.
        if ( (c = lookup( setting, dir, rw, null, FullCalibration.class, FullCalibrationStatus.class, FullCalibration.class, FULL_CALIBRATION )) != null ) {
            return c;
        }

        // The null get-read class and null set slots mean only dir 0 with rw 2 or 0 yields
        // DisplayConfiguration.
        if ( (c = lookupRDONLY( setting, dir, rw, null, DisplayConfiguration.class, DISPLAY_CONFIGURATION )) != null ) {
            return c;
        }

        if ( (c = lookupRDWR( setting, dir, rw, AppConfigSetting.class, AppConfigValue.class, APPLICATION_CONFIG )) != null ) {
            return c;
        }

        // Reached for codes in no group and for groups whose chosen class was null.
        return SettingPayload.class;
    }
}
