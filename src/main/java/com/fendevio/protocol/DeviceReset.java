/*
 * Reads and writes the one-byte payload of a DEVICE_RESET request as four independent bit flags,
 * and maps them to and from JSON for the WIRELESS_PROTOCOL_L0 schema only. Every accessor first
 * requires REQUEST delivery. Each setter changes one bit of the shared byte and leaves the other
 * flags as they were.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.Booleans;
import com.fendevio.core.JSONObject;

@RequestPayload(length = DeviceReset.PAYLOAD_LENGTH_BYTES)
public class DeviceReset extends Message {

  /**
   * All four flags live in this single byte.
   */
  public static final int PAYLOAD_LENGTH_BYTES = 1;

  /**
   * All four nested classes point at payload byte 0, and their bit indexes (7, 6, 5 and 4) keep
   * the flags apart. The lower four bits are not used by any accessor here.
   */
  public static class ResetPower {

    public static final int FIELD_OFFSET_BYTES = 0;
    public static final int FIELD_INDEX_MSB = 7;
    public static final int FIELD_LENGTH_BITS = 1;
  }

  public static class ResetStrokes {

    public static final int FIELD_OFFSET_BYTES = 0;
    public static final int FIELD_INDEX_MSB = 6;
    public static final int FIELD_LENGTH_BITS = 1;
  }

  public static class ResetUserConfiguration {

    public static final int FIELD_OFFSET_BYTES = 0;
    public static final int FIELD_INDEX_MSB = 5;
    public static final int FIELD_LENGTH_BITS = 1;
  }

  public static class StayConnected {

    public static final int FIELD_OFFSET_BYTES = 0;
    public static final int FIELD_INDEX_MSB = 4;
    public static final int FIELD_LENGTH_BITS = 1;
  }

  public DeviceReset() {
    super(MessageType.DEVICE_RESET, 0);
  }

  public DeviceReset(int deliveryIndicator) {
    super(MessageType.DEVICE_RESET, deliveryIndicator);
  }

  public DeviceReset(int messageType, int deliveryIndicator) {
    super(messageType, deliveryIndicator);
  }

  public DeviceReset(byte[] buf, int offset, int length) {
    super(buf, offset, length);
  }

  /**
   * Unlike CurvePath's check, this one throws UnsupportedOperationException.
   */
  private void assertRequest() {
    if (delivery() != REQUEST) {
      throw new UnsupportedOperationException("Fields of DEVICE_RESET are only available when message delivery is REQUEST");
    }
  }

  public boolean resetPower() {
    assertRequest();
    // The byte is widened with Bits.I8 before the bit at index 7 is tested.
    return Bits.testFlag(Bits.I8(buffer[payloadIndex() + ResetPower.FIELD_OFFSET_BYTES]),
        ResetPower.FIELD_INDEX_MSB);
  }

  /**
   * @return this {@link DeviceReset} instance after the value has been set.
   */
  public DeviceReset setResetPower(boolean value) {
    assertRequest();
    // Read-modify-write: the whole byte is read, one bit is changed, and the byte is stored back
    // with U8. For example, with bits 7 and 4 set, setResetPower(false) leaves only bit 4 set.
    buffer[payloadIndex() + ResetPower.FIELD_OFFSET_BYTES] = Bits.U8(
        Bits.setFlag(Bits.I8(buffer[payloadIndex() + ResetPower.FIELD_OFFSET_BYTES]), value,
            ResetPower.FIELD_INDEX_MSB));
    return this;
  }

  public boolean resetStrokes() {
    assertRequest();
    return Bits.testFlag(Bits.I8(buffer[payloadIndex() + ResetStrokes.FIELD_OFFSET_BYTES]),
        ResetStrokes.FIELD_INDEX_MSB);
  }

  /**
   * @return this {@link DeviceReset} instance after the value has been set.
   */
  public DeviceReset setResetStrokes(boolean value) {
    assertRequest();
    // Both offset constants are 0, so this reads the same byte that is written.
    buffer[payloadIndex() + ResetStrokes.FIELD_OFFSET_BYTES] = Bits.U8(
        Bits.setFlag(Bits.I8(buffer[payloadIndex() + ResetPower.FIELD_OFFSET_BYTES]), value,
            ResetStrokes.FIELD_INDEX_MSB));
    return this;
  }

  public boolean resetUserConfiguration() {
    assertRequest();
    return Bits.testFlag(Bits.I8(buffer[payloadIndex() + ResetUserConfiguration.FIELD_OFFSET_BYTES]),
        ResetUserConfiguration.FIELD_INDEX_MSB);
  }

  public DeviceReset setResetUserConfiguration(boolean value) {
    assertRequest();
    buffer[payloadIndex() + ResetUserConfiguration.FIELD_OFFSET_BYTES] = Bits.U8(
        Bits.setFlag(Bits.I8(buffer[payloadIndex() + ResetUserConfiguration.FIELD_OFFSET_BYTES]), value,
            ResetUserConfiguration.FIELD_INDEX_MSB));
    return this;
  }

  public boolean stayConnected() {
    assertRequest();
    return Bits.testFlag(Bits.I8(buffer[payloadIndex() + StayConnected.FIELD_OFFSET_BYTES]),
        StayConnected.FIELD_INDEX_MSB);
  }

  /**
   * @return this {@link DeviceReset} instance after the value has been set.
   */
  public DeviceReset setStayConnected(boolean value) {
    assertRequest();
    buffer[payloadIndex() + StayConnected.FIELD_OFFSET_BYTES] =
        Bits.U8(Bits.setFlag(Bits.I8(buffer[payloadIndex() + StayConnected.FIELD_OFFSET_BYTES]), value,
            StayConnected.FIELD_INDEX_MSB));
    return this;
  }

  @Override
  protected JSONObject toJSON(JSONObject root, JsonSchema schema) {
    if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
      if (delivery() == REQUEST) {
        root.put("resetPower", resetPower());
        root.put("resetStrokes", resetStrokes());
        root.put("resetUserConfiguration", resetUserConfiguration());
        root.put("stayConnected", stayConnected());
      }
      // For this schema, root comes back even without REQUEST delivery, with no flags added, and
      // no superclass serialisation happens.
      return root;
    }
    return null;
  }

  @Override
  protected Message fromJSON(JSONObject root, JsonSchema schema) {
    if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
      if (delivery() == REQUEST) {
        // An absent key keeps the current bit, so partial JSON changes only the flags it names.
        if (root.has("resetPower")) {
          setResetPower(Booleans.parse(root.get("resetPower")));
        }
        if (root.has("resetStrokes")) {
          setResetStrokes(Booleans.parse(root.get("resetStrokes")));
        }
        if (root.has("resetUserConfiguration")) {
          setResetUserConfiguration(Booleans.parse(root.get("resetUserConfiguration")));
        }
        if (root.has("stayConnected")) {
          setStayConnected(Booleans.parse(root.get("stayConnected")));
        }
      }
      // L0 always yields this, even when delivery is not REQUEST and nothing was set; other
      // schemas give null.
      return this;
    }
    return null;
  }
}
