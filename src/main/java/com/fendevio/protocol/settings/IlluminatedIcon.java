package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A one-byte payload holding an IconKind code; the same codes name the icon in
 * IlluminatedIconState and MostRecentTouchInput.
 */
@SettingPayloadLength(length = IlluminatedIcon.PAYLOAD_LENGTH_BYTES)
public class IlluminatedIcon extends SettingPayload {
 /// The length of the corresponding setting's payload in bytes
 public static final int PAYLOAD_LENGTH_BYTES = 1;

 /// The kinds of illuminated icon
 public static class IconKind {
  /// No icon
  public static final int NONE = 0;
  /// The status icon
  public static final int STATUS_ICON = 1;
  /// The Bluetooth icon
  public static final int BLUETOOTH_ICON = 2;
  /// The USB icon
  public static final int USB_ICON = 3;
  /// The snapshot icon
  public static final int SNAPSHOT_ICON = 4;

  /**
   * Returns an array listing all supported values for this enum. This allows for simple iteration over enum values.
   */
  public static int[] values() {
   // Lists only the named kinds; a byte read from the buffer may hold other codes.
   return new int[] {
    NONE,
    STATUS_ICON,
    BLUETOOTH_ICON,
    USB_ICON,
    SNAPSHOT_ICON,
   };
  }
  /**
   * Returns the `IconKind` value represented by `o`, given as a number, a non-negative decimal string, an icon kind
   * name or an unknown-kind string. A `null` value yields `NONE`; any other value throws an
   * `IllegalArgumentException`.
   */
  public static int valueOf(Object o) {
   if(o == null) { return NONE; }
   if(o instanceof Number) { return ((Number)o).intValue(); }
   int n = -1;
   // Numeric text is tried first through Double.parseDouble and truncated, so "2.7" gives
   // BLUETOOTH_ICON and "1e1" gives 10.
   try { n = (int)Double.parseDouble(o.toString()); } catch(NumberFormatException t) { n = -1; }
   // The -1 start value marks text that is not a non-negative number, so negative numeric strings
   // fall through to the name checks and end in IllegalArgumentException.
   if(n >= 0) { return n; }
   String s = o.toString().toUpperCase(Locale.ROOT);
   switch(s) {
    case "NONE": { return NONE; }
    case "STATUS_ICON": { return STATUS_ICON; }
    case "BLUETOOTH_ICON": { return BLUETOOTH_ICON; }
    case "USB_ICON": { return USB_ICON; }
    case "SNAPSHOT_ICON": { return SNAPSHOT_ICON; }
    default:
     break;
   }

   Matcher matcher = Pattern.compile("UNKNOWN_ILLUMINATED_ICON_KIND_0X([0-9A-F]+)").matcher(s);
   if(matcher.matches()) {
    return Integer.parseInt(matcher.group(1),16);
   }
   else {
    throw new IllegalArgumentException(String.format(Locale.ROOT,"No known most recent touch input kind \"%s\"",s));
   }
  }
  /**
   * Returns the string representation of the `IconKind`
   */
  public static String toString(int i) {
   switch(i) {
    case NONE: return "NONE";
    case STATUS_ICON: return "STATUS_ICON";
    case BLUETOOTH_ICON: return "BLUETOOTH_ICON";
    case USB_ICON: return "USB_ICON";
    case SNAPSHOT_ICON: return "SNAPSHOT_ICON";
   }

   // Codes without a name are shown in lowercase hex, so 10 gives
   // "UNKNOWN_ILLUMINATED_ICON_KIND_0xa".
   return String.format(Locale.ROOT,"UNKNOWN_ILLUMINATED_ICON_KIND_0x%x",i);
  }
 }

 /// The illuminated icon's offsets into the corresponding setting's payload
 public static class Icon {
  /// The `icon`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 0;
  /// The `icon`'s length in bits
  public static final int FIELD_LENGTH_BITS = 8;
 }


 /**
  * Returns the kind of icon.
  */
 public int icon() { return Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + Icon.FIELD_OFFSET_BYTES,Icon.FIELD_LENGTH_BITS / 8); }
 /**
  * Sets the kind of icon. Returns a reference to self to support call chaining.
  */
 public IlluminatedIcon setIcon(int x) {
  Bits.setBytes(x,msg.buffer,msg.payloadIndex() + 2 + Icon.FIELD_OFFSET_BYTES,Icon.FIELD_LENGTH_BITS / 8);
  return this;
 }

 /**
  * Constructs a new `IlluminatedIcon` from `Message` `m`. No validations or checks are performed. Fields are located
  * within `m.buffer` at `m.buffer[m.payloadIndex()+2]`.
  */
 public IlluminatedIcon(DeviceSetting m) { super(m); }
 // IlluminatedIcon::toJSON
 @Override
 public void toJSON(JSONObject m,Message.JsonSchema schema) {
  if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
   m.put("icon",icon(),IconKind.toString(icon()));
  }

 }
 // IlluminatedIcon::fromJSON
 @Override
 public void fromJSON(JSONObject m,Message.JsonSchema schema) {
  if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
   // valueOf throws IllegalArgumentException for text it cannot parse, and then the icon byte is
   // left as it was.
   if(m.has("icon")) { setIcon(IconKind.valueOf(m.get("icon"))); }
  }
 }
}
