package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Information about the most recent touch input.
 *
 */
@SettingPayloadLength(length = MostRecentTouchInput.PAYLOAD_LENGTH_BYTES)
public class MostRecentTouchInput extends SettingPayload {
 /// The length of the corresponding setting's payload in bytes
 public static final int PAYLOAD_LENGTH_BYTES = 10;

 /// The most recent touch input's kind
 public static class TouchInputKind {
  /// No kind
  public static final int NONE = 0;
  /// A pen
  public static final int PEN = 1;
  /// A finger or an eraser
  public static final int FINGER_ERASER = 2;

  /**
   * Returns an array listing all supported values for this enum. This allows for simple iteration over enum values.
   */
  public static int[] values() {
   // Lists only the named kinds; codes read from the buffer may fall outside it.
   return new int[] {
    NONE,
    PEN,
    FINGER_ERASER,
   };
  }
  /**
   * Parses a number, a non-negative decimal string, a kind name or an unknown-kind string to return the corresponding
   * value. If the value is `null`, then `0x00` (i.e. the first constant) is returned. Any other value throws an
   * `IllegalArgumentException`.
   */
  public static int valueOf(Object o) {
   // null gives NONE; a Number is taken through intValue, so 2.9 gives FINGER_ERASER.
   if(o == null) { return NONE; }
   if(o instanceof Number) { return ((Number)o).intValue(); }
   int n = -1;
   // Numeric text comes first and is truncated, so "1.9" gives PEN; -1 stays as the marker for
   // text that is not a non-negative number.
   try { n = (int)Double.parseDouble(o.toString()); } catch(NumberFormatException t) { n = -1; }
   if(n >= 0) { return n; }
   // Names are uppercased before matching, so "pen" gives PEN.
   String s = o.toString().toUpperCase(Locale.ROOT);
   switch(s) {
    case "NONE": { return NONE; }
    case "PEN": { return PEN; }
    case "FINGER_ERASER": { return FINGER_ERASER; }
    default:
     break;
   }

   Matcher matcher = Pattern.compile("UNKNOWN_MOST_RECENT_TOUCH_INPUT_KIND_0X([0-9A-F]+)").matcher(s);
   if(matcher.matches()) {
    return Integer.parseInt(matcher.group(1),16);
   }
   else {
    throw new IllegalArgumentException(String.format(Locale.ROOT,"No known most recent touch input kind \"%s\"",s));
   }
  }

  /**
   * Returns the string representation of the `TouchInputKind` enum
   */
  public static String toString(int i) {
   switch(i) {
    case NONE:
     return "NONE";
    case PEN:
     return "PEN";
    case FINGER_ERASER:
     return "FINGER_ERASER";
    default:
     // Unnamed codes use lowercase hex without padding, so 5 gives
     // "UNKNOWN_MOST_RECENT_TOUCH_INPUT_KIND_0x5".
     return String.format(Locale.ROOT,"UNKNOWN_MOST_RECENT_TOUCH_INPUT_KIND_0x%x",i);
   }
  }
 }

 /// The most recent touch input's event id offsets into the corresponding setting's payload
 public static class EventId {
  /// The `eventId`'s maximum value
  public static final int MAX_VALUE = 65535;
  /// The `eventId`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 0;
  /// The `eventId`'s length in bits
  public static final int FIELD_LENGTH_BITS = 16;
 }
 /// The most recent touch input's kind offsets into the corresponding setting's payload
 public static class Kind {
  /// The `kind`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 2;
  /// The `kind`'s length in bits
  public static final int FIELD_LENGTH_BITS = 8;
 }
 /// The most recent touch input's icon offsets into the corresponding setting's payload
 public static class Icon {
  /// The `icon`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 3;
  /// The `icon`'s length in bits
  public static final int FIELD_LENGTH_BITS = 8;
 }
 /// The most recent touch input's X location offsets into the corresponding setting's payload
 public static class X {
  /// The `x`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 4;
  /// The `x`'s length in bits
  public static final int FIELD_LENGTH_BITS = 16;
 }
 /// The most recent touch input's Y location offsets into the corresponding setting's payload
 public static class Y {
  /// The `y`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 6;
  /// The `y`'s length in bits
  public static final int FIELD_LENGTH_BITS = 16;
 }
 /// The most recent touch input's size offsets into the corresponding setting's payload
 public static class Radius {
  /// The `radius`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 8;
  /// The `radius`'s length in bits
  public static final int FIELD_LENGTH_BITS = 16;
 }


 /**
  * Returns the most recent touch input's counter.
  */
 public int eventId() { return Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + EventId.FIELD_OFFSET_BYTES,EventId.FIELD_LENGTH_BITS / 8); }
 /**
  * Sets the most recent touch input's counter. Returns a reference to self to support call chaining.
  */
 public MostRecentTouchInput setEventId(int x) {
  // The 10-byte payload holds eventId in bytes 0-1, kind in byte 2 and icon in byte 3, then x, y
  // and radius at 2 bytes each from byte 4, all counted from payloadIndex() + 2. The two-byte
  // counter matches EventId.MAX_VALUE of 65535.
  Bits.setBytes(x,msg.buffer,msg.payloadIndex() + 2 + EventId.FIELD_OFFSET_BYTES,EventId.FIELD_LENGTH_BITS / 8);
  return this;
 }
 /**
  * Returns the most recent touch input's kind.
  */
 public int kind() { return Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + Kind.FIELD_OFFSET_BYTES,Kind.FIELD_LENGTH_BITS / 8); }
 /**
  * Sets the most recent touch input's kind. Returns a reference to self to support call chaining.
  */
 public MostRecentTouchInput setKind(int x) {
  Bits.setBytes(x,msg.buffer,msg.payloadIndex() + 2 + Kind.FIELD_OFFSET_BYTES,Kind.FIELD_LENGTH_BITS / 8);
  return this;
 }
 /**
  * Returns the most recent touch input's icon.
  */
 public int icon() { return Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + Icon.FIELD_OFFSET_BYTES,Icon.FIELD_LENGTH_BITS / 8); }
 /**
  * Sets the most recent touch input's icon. Returns a reference to self to support call chaining.
  */
 public MostRecentTouchInput setIcon(int x) {
  Bits.setBytes(x,msg.buffer,msg.payloadIndex() + 2 + Icon.FIELD_OFFSET_BYTES,Icon.FIELD_LENGTH_BITS / 8);
  return this;
 }
 /**
  * Returns the most recent touch input's X location.
  */
 public int x() { return Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + X.FIELD_OFFSET_BYTES,X.FIELD_LENGTH_BITS / 8); }
 /**
  * Sets the most recent touch input's X location. Returns a reference to self to support call chaining.
  */
 public MostRecentTouchInput setX(int x) {
  Bits.setBytes(x,msg.buffer,msg.payloadIndex() + 2 + X.FIELD_OFFSET_BYTES,X.FIELD_LENGTH_BITS / 8);
  return this;
 }
 /**
  * Returns the most recent touch input's Y location.
  */
 public int y() { return Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + Y.FIELD_OFFSET_BYTES,Y.FIELD_LENGTH_BITS / 8); }
 /**
  * Sets the most recent touch input's Y location. Returns a reference to self to support call chaining.
  */
 public MostRecentTouchInput setY(int x) {
  Bits.setBytes(x,msg.buffer,msg.payloadIndex() + 2 + Y.FIELD_OFFSET_BYTES,Y.FIELD_LENGTH_BITS / 8);
  return this;
 }
 /**
  * Returns the most recent touch input's size.
  */
 public int radius() { return Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + Radius.FIELD_OFFSET_BYTES,Radius.FIELD_LENGTH_BITS / 8); }
 /**
  * Sets the most recent touch input's size. Returns a reference to self to support call chaining.
  */
 public MostRecentTouchInput setRadius(int x) {
  Bits.setBytes(x,msg.buffer,msg.payloadIndex() + 2 + Radius.FIELD_OFFSET_BYTES,Radius.FIELD_LENGTH_BITS / 8);
  return this;
 }

 /**
* Constructs a new `MostRecentTouchInput` from `Message` `m`. No validations or checks are performed. Fields are
* located within `m.buffer` at `m.buffer[m.payloadIndex()+2]`.
*/
public MostRecentTouchInput(DeviceSetting m) { super(m); }
// MostRecentTouchInput::toJSON
@Override
public void toJSON(JSONObject m,Message.JsonSchema schema) {
 // Other schemas write nothing.
 if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
  // The event id is shown as four hex digits, so 258 gives 0x0102.
  m.put("eventId",eventId(),String.format(Locale.ROOT,"0x%04x",eventId()));
  m.put("kind",kind(),TouchInputKind.toString(kind()));
  // The icon uses the same codes and names as IlluminatedIcon.IconKind.
  m.put("icon",icon(),IlluminatedIcon.IconKind.toString(icon()));
  // x, y and radius are stored in tenths of a millimetre: 1234 is shown as 123.4 mm, with the raw
  // 1234 written alongside.
  m.put("x",x(),String.format(Locale.ROOT,"%s mm",Numbers.toString(x() / 10.0)));
  m.put("y",y(),String.format(Locale.ROOT,"%s mm",Numbers.toString(y() / 10.0)));
  m.put("radius",radius(),String.format(Locale.ROOT,"%s mm",Numbers.toString(radius() / 10.0)));
 }

}
// MostRecentTouchInput::fromJSON
@Override
public void fromJSON(JSONObject m,Message.JsonSchema schema) {
 if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
  if(m.has("eventId")) { setEventId(Numbers.parseInt(m.get("eventId"))); }
  // Fields are written in order, so if the kind text fails to parse, the event id has already been
  // updated and the fields after it have not.
  if(m.has("kind")) { setKind(TouchInputKind.valueOf(m.get("kind"))); }
  if(m.has("icon")) { setIcon(IlluminatedIcon.IconKind.valueOf(m.get("icon"))); }
  // The raw integer in tenths of a millimetre is read, not the "mm" text, so 1234 restores 123.4
  // mm.
  if(m.has("x")) { setX(Numbers.parseInt(m.get("x"))); }
  if(m.has("y")) { setY(Numbers.parseInt(m.get("y"))); }
  if(m.has("radius")) { setRadius(Numbers.parseInt(m.get("radius"))); }
 }
}
}
