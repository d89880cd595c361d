package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.StatusCodes;

import java.util.Locale;

/**
 * A 3-byte payload: the IconKind code in byte 0, then a 16-bit state code in bytes 1 and 2.
 */
@SettingPayloadLength(length = IlluminatedIconState.PAYLOAD_LENGTH_BYTES)
public class IlluminatedIconState extends SettingPayload {
 /// The length of the corresponding setting's payload in bytes
 public static final int PAYLOAD_LENGTH_BYTES = 3;

 /// The illuminated icon's offsets into the corresponding setting's payload
 public static class Icon {
  /// The `icon`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 0;
  /// The `icon`'s length in bits
  public static final int FIELD_LENGTH_BITS = 8;
 }
 /// The illuminated icon's `State` offsets into the corresponding setting's payload
 public static class State {
  /// The `state`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 1;
  /// The `state`'s length in bits
  public static final int FIELD_LENGTH_BITS = 16;

  /**
   * Returns the string representation of the `State` code
   */
  public static String toString(int i) {
   int color = StatusCodes.colorOf(i);
   int illumination = StatusCodes.illuminationOf(i);
   // Scales the condition from 0..4095 to a rounded percentage, so 4095 gives 100 and 2048 gives
   // 50.
   int intensity = (int)Math.round((StatusCodes.conditionOf(i) * 100.0 / 4095.0));
   // An illumination of 0 means the icon is off
   if(illumination == 0) {
    return "OFF";
   }
   else {
    return String.format("%s, %s at %d%% intensity",StatusCodes.Color.toString(color),
     StatusCodes.Illumination.toString(illumination), intensity);
   }
  }
 }


 /**
  * Returns the kind of icon.
  */
 public int icon() { return Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + Icon.FIELD_OFFSET_BYTES,Icon.FIELD_LENGTH_BITS / 8); }
 /**
  * Sets the kind of icon. Returns a reference to self to support call chaining.
  */
 public IlluminatedIconState setIcon(int x) {
  Bits.setBytes(x,msg.buffer,msg.payloadIndex() + 2 + Icon.FIELD_OFFSET_BYTES,Icon.FIELD_LENGTH_BITS / 8);
  return this;
 }
 /**
  * Returns the icon's state.
  */
 public int state() { return Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + State.FIELD_OFFSET_BYTES,State.FIELD_LENGTH_BITS / 8); }
 /**
  * Sets the icon's state. Returns a reference to self to support call chaining.
  */
 public IlluminatedIconState setState(int x) {
  Bits.setBytes(x,msg.buffer,msg.payloadIndex() + 2 + State.FIELD_OFFSET_BYTES,State.FIELD_LENGTH_BITS / 8);
  return this;
 }

 /**
  * Constructs a new `IlluminatedIconState` from `Message` `m`. No validations or checks are performed. Fields are
  * located within `m.buffer` at `m.buffer[m.payloadIndex()+2]`.
  */
 public IlluminatedIconState(DeviceSetting m) { super(m); }
 // IlluminatedIconState::toJSON
 @Override
 public void toJSON(JSONObject m,Message.JsonSchema schema) {
  if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
   m.put("icon",icon(),IlluminatedIcon.IconKind.toString(icon()));
   // The raw code is also shown as four hex digits, so 300 appears as 0x012c.
   m.put("state",state(),String.format(Locale.ROOT,"%s (0x%04x)",State.toString(state()),state()));
  }

 }
 // IlluminatedIconState::fromJSON
 @Override
 public void fromJSON(JSONObject m,Message.JsonSchema schema) {
  if(schema != Message.JsonSchema.WIRELESS_PROTOCOL_L0) { return; }
  // An icon string that IconKind.valueOf cannot parse throws IllegalArgumentException before the
  // state is written.
  if(m.has("icon")) { setIcon(IlluminatedIcon.IconKind.valueOf(m.get("icon"))); }
  // The state is taken as a raw number; the text written by toJSON is not parsed back.
  if(m.has("state")) { setState(Numbers.parseInt(m.get("state"))); }
 }
}
