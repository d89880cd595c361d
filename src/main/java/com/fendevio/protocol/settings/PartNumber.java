package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.CRC;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.core.UTF8;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.Message;

import java.util.Locale;

/**
 * The part number and its corresponding CRC.
 *
 */
@SettingPayloadLength(length = PartNumber.PAYLOAD_LENGTH_BYTES)
public class PartNumber extends SettingPayload {
 /// The length of the corresponding setting's payload in bytes
 public static final int PAYLOAD_LENGTH_BYTES = 17;

 /// The partNumber's offsets into the corresponding setting's payload
 public static class PartNumber_ {
  /// The `partNumber`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 0;
  /// The `partNumber`'s length in bytes
  public static final int FIELD_LENGTH_BYTES = 16;
 }
 /// The crc's offsets into the corresponding setting's payload
 public static class Crc {
  /// The `crc`'s byte offset into the corresponding setting's payload in bytes
  public static final int FIELD_OFFSET_BYTES = 16;
  /// The `crc`'s length in bytes
  public static final int FIELD_LENGTH_BYTES = 1;
 }

 /**
  * Returns the part number.
  */
 public byte[] partNumber() { byte[] bs = new byte[PartNumber_.FIELD_LENGTH_BYTES]; Bits.copyBytes(bs,0,msg.buffer,msg.payloadIndex() + 2 + PartNumber_.FIELD_OFFSET_BYTES,PartNumber_.FIELD_LENGTH_BYTES); return bs; }

 /**
  * Sets the part number. Returns a reference to self to support call chaining.
  */
 public PartNumber setPartNumber(String x) {
  // The array starts zeroed, so a string that encodes to fewer than 16 bytes leaves the rest of
  // the field zero.
  byte[] bs = new byte[PartNumber_.FIELD_LENGTH_BYTES];
  UTF8.encode(x,bs,0,PartNumber_.FIELD_LENGTH_BYTES);
  return setPartNumber(bs);
 }

 /**
  * Sets the part number. Returns a reference to self to support call chaining.
  */
 public PartNumber setPartNumber(byte[] x) {
  // Copies at most 16 bytes: a longer array is cut, a shorter one is zero-padded, and null or
  // empty clears all 16 bytes.
  if(x != null && x.length > 0) { Bits.copyBytes(msg.buffer,msg.payloadIndex() + 2 + PartNumber_.FIELD_OFFSET_BYTES,x,0,Math.min(x.length,PartNumber_.FIELD_LENGTH_BYTES)); }
  if(x == null || x.length < PartNumber_.FIELD_LENGTH_BYTES) {
   // Padding starts right after the copied bytes, so a 10-byte array leaves bytes 10 to 15 zeroed.
   Bits.setBytesToZero(msg.buffer,msg.payloadIndex() + 2 + PartNumber_.FIELD_OFFSET_BYTES + (x != null ? x.length : 0), PartNumber_.FIELD_LENGTH_BYTES - (x != null ? x.length : 0));
  }
  return this;
 }
 /**
  * Returns the crc.
  */
 public int crc() { return Bits.getBytes(msg.buffer,msg.payloadIndex() + 2 + Crc.FIELD_OFFSET_BYTES,Crc.FIELD_LENGTH_BYTES); }
 /**
  * Sets the crc. Returns a reference to self to support call chaining.
  */
 public PartNumber setCrc(int x) {
  Bits.setBytes(x,msg.buffer,msg.payloadIndex() + 2 + Crc.FIELD_OFFSET_BYTES,Crc.FIELD_LENGTH_BYTES);
  return this;
 }
 /**
  * Sets the crc using the payload's other fields. Returns a reference to self to support call chaining.
  */
 public PartNumber setCrc() { return setCrc(CRC.CRC16_CCITT(partNumber())); }

 /**
  * Constructs a new `PartNumber` from `Message` `m`. No validations or checks are performed. Fields are located
  * within `m.buffer` at `m.buffer[m.payloadIndex()+2]`.
  */
 public PartNumber(DeviceSetting m) { super(m); }
 /**
  * Updates `this` from `m`
  */
 // PartNumber::fromJSON
 @Override
 public void fromJSON(JSONObject m,Message.JsonSchema schema) {
  if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
   // The CRC is recomputed from all 16 stored bytes, padding included, so it matches what is in
   // the buffer.
   if(m.has("partNumber")) { setPartNumber(Bits.decode(m.getString("partNumber"))); setCrc(CRC.CRC16_CCITT(partNumber())); }
   // Runs after the recomputation, so an explicit "crc" value overrides the computed one.
   if(m.has("crc")) { setCrc(Numbers.parseInt(m.get("crc"))); }
  }

 }
 /**
  * Writes `this` to `m`
  */
 // PartNumber::toJSON
 @Override
 public void toJSON(JSONObject m,Message.JsonSchema schema) {
  if(schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
   // The raw bytes go through Bits.encode so that fromJSON can restore them with Bits.decode; the
   // UTF-8 text is for reading.
   m.put("partNumber",Bits.encode(partNumber()),UTF8.decode(partNumber()));
   m.put("crc",crc(),String.format(Locale.ROOT,"0x%02x",crc()));
  }
 }
}
