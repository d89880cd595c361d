package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.CRC;
import com.fendevio.core.EUI;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.util.Locale;

/**
 * A MAC address and its corresponding CRC. The address is a 48-bit EUI.
 *
 */
@SettingPayloadLength(length = MACAddress.PAYLOAD_LENGTH_BYTES)
public class MACAddress extends SettingPayload {
 /// The length of the corresponding setting's payload in bytes
 public static final int PAYLOAD_LENGTH_BYTES = 7;

 /// The mac address's offsets into the corresponding setting's payload
 public static class MacAddress {
  /// The `macAddress`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 0;
  /// The `macAddress`'s length in bytes
  public static final int FIELD_LENGTH_BYTES = 6;
 }
 /// The crc's offsets into the corresponding setting's payload
 public static class Crc {
  /// The `crc`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 6;
  /// The `crc`'s length in bytes
  public static final int FIELD_LENGTH_BYTES = 1;
 }

 /**
  * Returns the mac address.
  */
 public EUI macAddress() { byte[] bs = new byte[MacAddress.FIELD_LENGTH_BYTES]; Bits.copyBytes(bs,0,msg.buffer,msg.payloadIndex() + 2 + MacAddress.FIELD_OFFSET_BYTES,MacAddress.FIELD_LENGTH_BYTES); return new EUI(bs); }
 /**
  * Sets the mac address. Returns a reference to self to support call chaining.
  */
 public MACAddress setMacAddress(EUI x) {
  // A null address leaves the field unchanged; a shorter array overwrites only its leading bytes,
  // and a longer one is cut to 6.
  if(x != null) { Bits.copyBytes(msg.buffer,msg.payloadIndex() + 2 + MacAddress.FIELD_OFFSET_BYTES,x.bytes,0,Math.min(x.bytes.length,MacAddress.FIELD_LENGTH_BYTES)); }
  return this;
 }
 /**
  * Returns the crc.
  */
 public int crc() { return Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + Crc.FIELD_OFFSET_BYTES,Crc.FIELD_LENGTH_BYTES); }
 /**
  * Sets the crc. Returns a reference to self to support call chaining.
  */
 public MACAddress setCrc(int x) {
  // The field is a single byte at payload offset 6, right after the 6-byte address.
  Bits.setBytes(x,msg.buffer,msg.payloadIndex() + 2 + Crc.FIELD_OFFSET_BYTES,Crc.FIELD_LENGTH_BYTES);
  return this;
 }

 /**
  * Sets the crc using the payload's other fields. Returns a reference to self to support call chaining.
  */
 public MACAddress setCrc() { return setCrc(CRC.CRC16_CCITT(macAddress().bytes)); }

 /**
  * Constructs a new `MACAddress` from `Message` `m`. No validations or checks are performed. Fields are located
  * within `m.buffer` at `m.buffer[m.payloadIndex()+2]`.
  */
 public MACAddress(DeviceSetting m) { super(m); }
 /**
  * Updates `this` from `m`
  */
 // MACAddress::fromJSON
 @Override
 public void fromJSON(JSONObject m,Message.JsonSchema schema) {
  // Other schemas leave the buffer as it is.
  if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
   if(m.has("macAddress")) { setMacAddress(EUI.parse(m.getString("macAddress"))); }
   // The address is set first so that a recomputed CRC covers the new address; an explicit "crc"
   // key takes precedence over the computed one.
   if(m.has("crc")) { setCrc(Numbers.parseInt(m.get("crc"))); }
   else { setCrc(CRC.CRC16_CCITT(macAddress().bytes)); }
  }
 }
 /**
  * Writes `this` to `m`
  */
 // MACAddress::toJSON
 @Override
 public void toJSON(JSONObject m,Message.JsonSchema schema) {
  if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
   m.put("macAddress",macAddress().toString());
   // The CRC is shown as at least two hex digits, so 10 appears as 0x0a.
   m.put("crc",crc(),String.format(Locale.ROOT,"0x%02x",crc()));
  }
 }
}
