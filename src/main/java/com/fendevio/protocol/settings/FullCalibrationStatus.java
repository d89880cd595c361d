package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.core.Strings;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The status of the FendeVio's full calibration.
 */
@SettingPayloadLength(length = FullCalibrationStatus.PAYLOAD_LENGTH_BYTES)
public class FullCalibrationStatus extends SettingPayload {
 /// The length of the corresponding setting's payload in bytes
 public static final int PAYLOAD_LENGTH_BYTES = 1;
 /// The stopped status
 public static final int STOPPED = 0;
 /// The started status
 public static final int STARTED = 1;
 /// The successful status
 public static final int SUCCESSFUL = 2;
 /// The cancelled status
 public static final int CANCELLED = 3;
 /// The failed status
 public static final int FAILED = 7;

 /// The status's offsets into the corresponding setting's payload
 public static class Flags {
  /// The `state`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 0;
  /// The `state`'s length in bits
  public static final int FIELD_LENGTH_BITS = 8;

  /// The `state`'s offsets
  public static class State {
   /// The `state`'s MSB index
   public static final int FIELD_MSB_INDEX = 7;
   /// The `state`'s length in bits
   public static final int FIELD_LENGTH_BITS = 3;
  }
 }

 /**
  * Returns an array of all known status values
  */
 public static int[] values() {
  // Only the named statuses are listed; a 3-bit state read from the buffer can also hold 4, 5 or
  // 6.
  return new int[] {
   STOPPED,
   STARTED,
   SUCCESSFUL,
   CANCELLED,
   FAILED,
  };
 }
 /**
  * Returns the status value represented by `o`, given as a number, a status name, a "0x"-prefixed hex number, an
  * unknown-status string or a decimal number. A `null` value yields `STOPPED`.
  */
 public static int valueOf(Object o) {
  if(o == null) { return STOPPED; }
  // Numbers are taken as they are, with fractions cut by intValue, so 2.9 gives SUCCESSFUL.
  if(o instanceof Number) { return ((Number)o).intValue(); }
  String s = Strings.fallbackIfNull(o,"").toUpperCase(Locale.ROOT);
  if(s.contentEquals("STOPPED")) { return STOPPED; }
  if(s.contentEquals("STARTED")) { return STARTED; }
  if(s.contentEquals("SUCCESSFUL")) { return SUCCESSFUL; }
  if(s.contentEquals("CANCELLED")) { return CANCELLED; }
  if(s.contentEquals("FAILED")) { return FAILED; }
  // Names are checked before hex, and hex before the unknown-status pattern; "0x7" gives 7, and
  // bad hex digits throw NumberFormatException.
  if(s.startsWith("0X")) { return Integer.parseInt(s.substring(2),16); }
  // Matches the uppercased output of toString, so "UNKNOWN_FULL_CALIBRATION_STATUS_0x5" parses
  // back to 5.
  Matcher matcher = Pattern.compile("UNKNOWN_FULL_CALIBRATION_STATUS_0X([0-9A-F]{1,8})").matcher(s);
  if(matcher.matches()) { return Integer.parseInt(matcher.group(1),16); }
  return Numbers.parseInt(s);
 }
 /**
  * Returns a string representation of the [FullCalibrationStatus]
  */
 public static String toString(int s) {
  switch(s) {
   case STOPPED:
    return "STOPPED";
   case STARTED:
    return "STARTED";
   case SUCCESSFUL:
    return "SUCCESSFUL";
   case CANCELLED:
    return "CANCELLED";
   case FAILED:
    return "FAILED";
   default:
    // The 0x%01x format adds no padding: 5 gives "..._0x5" and 12 gives "..._0xc".
    return String.format(Locale.ROOT,"UNKNOWN_FULL_CALIBRATION_STATUS_0x%01x",s);
  }
 }
 /**
  * Returns the full calibration's state.
  */
 public int state() { return Bits.getBits(Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + Flags.FIELD_OFFSET_BYTES,Flags.FIELD_LENGTH_BITS / 8),Flags.State.FIELD_MSB_INDEX,Flags.State.FIELD_LENGTH_BITS); }
 /**
  * Sets the full calibration's state. Returns a reference to self to support call chaining.
  */
 public FullCalibrationStatus setState(int x) {
  // Reads the whole byte, replaces only the 3 state bits and writes the byte back, so the other 5
  // bits of that byte are carried over.
  Bits.setBytes(Bits.setBits(Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + Flags.FIELD_OFFSET_BYTES,Flags.FIELD_LENGTH_BITS / 8),x,Flags.State.FIELD_MSB_INDEX,Flags.State.FIELD_LENGTH_BITS),msg.buffer,msg.payloadIndex() + 2 + Flags.FIELD_OFFSET_BYTES,Flags.FIELD_LENGTH_BITS / 8);
  return this;
 }

 /**
  * Constructs a new `FullCalibrationStatus` from `Message` `m`. No validations or checks are performed. Fields are
  * located within `m.buffer` at `m.buffer[m.payloadIndex()+2]`.
  */
 public FullCalibrationStatus(DeviceSetting m) { super(m); }
 /**
  * Updates `this` from `m`
  */
 // FullCalibrationStatus::fromJSON
 @Override
 public void fromJSON(JSONObject m,Message.JsonSchema schema) {
  // Other schemas leave the buffer untouched, as does a missing "state" key.
  if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
   if(m.has("state")) { setState(valueOf(m.get("state"))); }
  }
 }
 /**
  * Writes `this` to `m`
  */
 // FullCalibrationStatus::toJSON
 @Override
 public void toJSON(JSONObject m,Message.JsonSchema schema) {
  if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
   m.put("state",state(),toString(state()));
  }
 }
}
