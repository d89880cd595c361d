/*
 * Wraps a CIRCLE_SHAPE message whose notification payload holds a 16-bit radius at byte 0 and an
 * optional one-byte contact number at byte 2. The contact byte counts only when opt is set and the
 * payload is longer than two bytes; otherwise the contact reads as 0. Setting contact 0 shrinks
 * the payload to the two fixed bytes, and any other value grows it to three. Field access and JSON
 * conversion require NOTIFICATION delivery, and JSON calls return null for any other delivery or
 * an unknown schema.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.util.Locale;

@NotificationPayload(length=CircleShape.FIXED_PAYLOAD_LENGTH_BYTES)
public class CircleShape extends ShapeMessage {
  public static final int   FIXED_PAYLOAD_LENGTH_BYTES = 2;
  public static final int VARIABLE_PAYLOAD_LENGTH_BYTES = 3;

  public static class Radius {
    public final static int FIELD_OFFSET_BYTES = 0;
    public final static int FIELD_LENGTH_BITS = 16;
    /**
     * (1 << 16) - 1 = 65535, the largest radius the two-byte field holds.
     */
    public final static int MAX_VALUE = (1 << FIELD_LENGTH_BITS) - 1;
  }
  public static class ContactNumber {
    public final static int FIELD_OFFSET_BYTES = 2;
  }

  public CircleShape() { super(MessageType.CIRCLE_SHAPE, Message.NOTIFICATION); }
  public CircleShape(int delivery) { super(MessageType.CIRCLE_SHAPE, delivery); }
  public CircleShape(int type, int delivery) { super(type, delivery); }
  public CircleShape(MessageType type, int delivery) { super(type, delivery); }
  public CircleShape(byte[] buffer, int startIndex, int length) { super(buffer, startIndex, length); }

  /**
   * Every field accessor and setter calls this first, so non-notification deliveries cannot read
   * or write the payload layout.
   */
  private void assertNotification() {
    if (delivery() != NOTIFICATION) throw new IllegalStateException("Fields of CIRCLE_SHAPE are only accessible when delivery is NOTIFICATION.");
  }

  public int radius() {
    assertNotification();
    // Reads 16 / 8 = 2 bytes at payload offset 0.
    return Bits.getBytes(buffer, payloadIndex() + Radius.FIELD_OFFSET_BYTES, Radius.FIELD_LENGTH_BITS / 8);
  }

  public CircleShape setRadius(int radius) {
    assertNotification();
    Bits.setBytes(radius, buffer, payloadIndex() + Radius.FIELD_OFFSET_BYTES, Radius.FIELD_LENGTH_BITS / 8);
    return this;
  }

  @Override
  public int contactNumber() {
    assertNotification();
    // Without opt, or with a payload of only the two fixed bytes, the contact defaults to 0.
    if (opt() && payloadLength() > ContactNumber.FIELD_OFFSET_BYTES) return Bits.I8(buffer[payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES]);
    else return 0;
  }

  @Override
  public CircleShape setContactNumber(int contactNumber) {
    assertNotification();
    if (contactNumber == 0) {
      // Compact the payload if possible.
      if (opt()) {
        // Only the two radius bytes are kept; the contact byte is dropped. If opt is already
        // unset, the payload is left as it is.
        byte[] newPayload = new byte[FIXED_PAYLOAD_LENGTH_BYTES];
        Bits.copyBytes(newPayload, 0, buffer, payloadIndex(), FIXED_PAYLOAD_LENGTH_BYTES);
        setPayload(newPayload, 0, FIXED_PAYLOAD_LENGTH_BYTES, false);
      }
    } else {
      // Expand the payload if necessary.
      if (!opt() || payloadLength() <= ContactNumber.FIELD_OFFSET_BYTES) {
        byte[] newPayload = new byte[VARIABLE_PAYLOAD_LENGTH_BYTES];
        Bits.copyBytes(newPayload, 0, buffer, payloadIndex(), Math.min(payloadLength(), VARIABLE_PAYLOAD_LENGTH_BYTES));
        setPayload(newPayload, 0, VARIABLE_PAYLOAD_LENGTH_BYTES, true);
      }
      buffer[payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES] = Bits.U8(contactNumber);
    }
    return this;
  }

  @Override
  protected JSONObject toJSON(JSONObject result, JsonSchema schema) {
    if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
      if (delivery() == NOTIFICATION) {
        // The raw value is shown as tenths of a millimetre: a radius of 125 is labelled "12.5 mm".
        result.put("radius", radius(), String.format(Locale.ROOT, "%1.1f mm", radius() / 10.0));
        return super.toJSON(result, schema);
      }
    } else if (schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1) {
      if (delivery() == NOTIFICATION) {
        result.put("type", "cir");
        result.put("radius", radius(), String.format(Locale.ROOT, "%1.1f mm", radius() / 10.0));
        // The web-service form always reports dt as 0 for circles.
        result.put("dt", 0);
        return super.toJSON(result, schema);
      }
    }
    // null signals an unsupported schema or delivery to the caller.
    return null;
  }

  @Override
  protected Message fromJSON(JSONObject o, JsonSchema schema) {
    if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
      if (delivery() == NOTIFICATION) {
        // Radius is optional in the input; without it, the current buffer value stays.
        if (o.has("radius")) setRadius(Numbers.parseInt(o.get("radius")));
        return super.fromJSON(o, schema);
      }
    } else if (schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1) {
      if (delivery() == NOTIFICATION) {
        if (o.has("radius")) setRadius(Numbers.parseInt(o.get("radius")));
        return super.fromJSON(o, schema);
      }
    }
    return null;
  }
}
