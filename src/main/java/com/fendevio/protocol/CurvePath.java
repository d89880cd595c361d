/*
 * Reads and writes the payload of a CURVE_PATH message in place in the inherited buffer: three
 * packed points (a delta point and two control points) and an optional contact number. The payload
 * is either 9 bytes (points only) or 10 bytes (points plus contact number). Every getter and
 * setter first requires NOTIFICATION delivery. setContactNumber rebuilds the payload through
 * setPayload when the contact number appears or disappears. toJSON and fromJSON map the six point
 * axes to named keys for two schemas and then hand off to PathMessage.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.util.Locale;

/**
 * <p>
 * A CURVE_PATH message. Its fields (delta point, control point 1, control
 * point 2 and an optional contact number) are only accessible when the
 * delivery is NOTIFICATION.
 * </p>
 */
@NotificationPayload(length = CurvePath.FIXED_PAYLOAD_LENGTH_BYTES)
public class CurvePath extends PathMessage {

  /**
   * Three 3-byte points at payload offsets 0, 3 and 6 make 9 bytes. contactNumber uses this length
   * to tell a payload without the optional byte from one with it.
   */
  public static final int FIXED_PAYLOAD_LENGTH_BYTES = 9;
  /**
   * Adds one byte at offset 9 for the contact number.
   */
  public static final int VARIABLE_PAYLOAD_LENGTH_BYTES = 10;

  /**
   * Offset 9 comes right after the second control point, so this byte exists only in the 10-byte
   * form.
   */
  public static class ContactNumber {
    public static final int FIELD_OFFSET_BYTES = 9;
  }

  public static class Cp1 {
    public static final int FIELD_OFFSET_BYTES = 3;
  }

  public static class Cp2 {
    public static final int FIELD_OFFSET_BYTES = 6;
  }

  public CurvePath() {
    super(MessageType.CURVE_PATH, 0);
  }

  public CurvePath(int deliveryIndicator) {
    super(MessageType.CURVE_PATH, deliveryIndicator);
  }

  public CurvePath(int messageType, int deliveryIndicator) {
    super(messageType, deliveryIndicator);
  }

  public CurvePath(byte[] buf, int offset, int length) {
    super(buf, offset, length);
  }

  /**
   * Each accessor calls this before touching the buffer. Any delivery other than NOTIFICATION
   * therefore throws instead of reading the payload bytes as points.
   */
  private void assertNotification() {
    if (delivery() != NOTIFICATION) {
      throw new IllegalStateException("Fields of CURVE_PATH are only accessible when delivery is NOTIFICATION.");
    }
  }

  @Override
  public int dx() {
    assertNotification();
    // Bytes 0 to 2 of the payload hold both axes of the delta point, and Point.x extracts one of
    // them.
    return Point.x(Bits.getBytes(buffer, payloadIndex() + 0, 3));
  }

  public CurvePath setDx(int newValue) {
    assertNotification();
    // Both axes share the same 3 bytes, so the current dy is read first and packed back with the
    // new dx; only x changes.
    Bits.setBytes(Point.set(newValue, dy()), buffer, payloadIndex() + 0, 3);
    return this;
  }

  @Override
  public int dy() {
    assertNotification();
    return Point.y(Bits.getBytes(buffer, payloadIndex() + 0, 3));
  }

  public CurvePath setDy(int newValue) {
    assertNotification();
    Bits.setBytes(Point.set(dx(), newValue), buffer, payloadIndex() + 0, 3);
    return this;
  }

  public CurvePath setDxy(int dx, int dy) {
    assertNotification();
    // Packing both axes at once skips the read of the old value that setDx and setDy need.
    Bits.setBytes(Point.set(dx, dy), buffer, payloadIndex() + 0, 3);
    return this;
  }

  /**
   * @return the x-axis value of control point 1.
   */
  public int cpx1() {
    assertNotification();
    return Point.x(Bits.getBytes(buffer, payloadIndex() + Cp1.FIELD_OFFSET_BYTES, 3));
  }

  public CurvePath setCpx1(int newValue) {
    assertNotification();
    // This repeats the read-then-repack pattern at offset 3, keeping cpy1 unchanged.
    Bits.setBytes(Point.set(newValue, cpy1()), buffer, payloadIndex() + Cp1.FIELD_OFFSET_BYTES, 3);
    return this;
  }

  /**
   * @return the y-axis value of control point 1.
   */
  public int cpy1() {
    assertNotification();
    return Point.y(Bits.getBytes(buffer, payloadIndex() + Cp1.FIELD_OFFSET_BYTES, 3));
  }

  public CurvePath setCpy1(int newValue) {
    assertNotification();
    Bits.setBytes(Point.set(cpx1(), newValue), buffer, payloadIndex() + Cp1.FIELD_OFFSET_BYTES, 3);
    return this;
  }

  public CurvePath setCp1(int cpx1, int cpy1) {
    assertNotification();
    Bits.setBytes(Point.set(cpx1, cpy1), buffer, payloadIndex() + Cp1.FIELD_OFFSET_BYTES, 3);
    return this;
  }

  public int cpx2() {
    assertNotification();
    return Point.x(Bits.getBytes(buffer, payloadIndex() + Cp2.FIELD_OFFSET_BYTES, 3));
  }

  public CurvePath setCpx2(int newValue) {
    assertNotification();
    // This repeats the read-then-repack pattern at offset 6, keeping cpy2 unchanged.
    Bits.setBytes(Point.set(newValue, cpy2()), buffer, payloadIndex() + Cp2.FIELD_OFFSET_BYTES, 3);
    return this;
  }

  public int cpy2() {
    assertNotification();
    return Point.y(Bits.getBytes(buffer, payloadIndex() + Cp2.FIELD_OFFSET_BYTES, 3));
  }

  public CurvePath setCpy2(int newValue) {
    assertNotification();
    Bits.setBytes(Point.set(cpx2(), newValue), buffer, payloadIndex() + Cp2.FIELD_OFFSET_BYTES, 3);
    return this;
  }

  public CurvePath setCp2(int cpx2, int cpy2) {
    assertNotification();
    Bits.setBytes(Point.set(cpx2, cpy2), buffer, payloadIndex() + Cp2.FIELD_OFFSET_BYTES, 3);
    return this;
  }

  /**
   * <p>
   * Convenience method for setting all fields at once.
   * </p>
   *
   * @return this CurvePath instance
   */
  public CurvePath set(int dx, int dy, int cpx1, int cpy1, int cpx2, int cpy2) {
    assertNotification();
    setDxy(dx, dy);
    setCp1(cpx1, cpy1);
    setCp2(cpx2, cpy2);
    return this;
  }

  @Override
  public int contactNumber() {
    assertNotification();
    // The byte counts only when opt() is true and the payload is longer than 9 bytes; otherwise
    // the result is 0, so 0 stands for no contact number.
    if (opt() == true && payloadLength() > FIXED_PAYLOAD_LENGTH_BYTES) {
      return Bits.I8(buffer[payloadIndex() + CurvePath.ContactNumber.FIELD_OFFSET_BYTES]);
    }
    return 0;
  }

  @Override
  public CurvePath setContactNumber(int contactNumber) {
    assertNotification();
    // Zero is stored by dropping the optional byte, not by writing a zero byte.
    if (contactNumber == 0) {
      if (opt() == true) {
        // Only the first 9 bytes (the three points) are copied, and the payload is rebuilt with
        // false as the last argument.
        byte[] buf = new byte[FIXED_PAYLOAD_LENGTH_BYTES];
        Bits.copyBytes(buf, 0, buffer, payloadIndex(), FIXED_PAYLOAD_LENGTH_BYTES);
        setPayload(buf, 0, FIXED_PAYLOAD_LENGTH_BYTES, false);
      }
    } else {
      // The payload is grown only when it is not already in the long form; an existing 10-byte
      // payload is simply overwritten at offset 9.
      if (opt() == false || payloadLength() <= FIXED_PAYLOAD_LENGTH_BYTES) {
        byte[] buf = new byte[VARIABLE_PAYLOAD_LENGTH_BYTES];
        // Copying at most 10 bytes keeps buf from overflowing. For example, a 9-byte payload
        // copies 9 bytes and leaves buf[9] at 0 until it is written below.
        Bits.copyBytes(buf, 0, buffer, payloadIndex(), Math.min(payloadLength(), VARIABLE_PAYLOAD_LENGTH_BYTES));
        setPayload(buf, 0, VARIABLE_PAYLOAD_LENGTH_BYTES, true);
      }
      // This write comes after setPayload and calls payloadIndex() again, so it lands in the
      // rebuilt payload.
      buffer[payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES] = Bits.U8(contactNumber);
    }
    return this;
  }

  @Override
  protected JSONObject toJSON(JSONObject root, JsonSchema schema) {
    // Values are stored in tenths of a millimetre for display: dx 25 becomes "2.5 mm" and dx -7
    // becomes "-0.7 mm".
    if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
      if (delivery() == NOTIFICATION) {
        root.put("dx", dx(), String.format(Locale.ROOT, "%1.1f mm", dx() / 10.0));
        root.put("dy", dy(), String.format(Locale.ROOT, "%1.1f mm", dy() / 10.0));
        root.put("cpx1", cpx1(), String.format(Locale.ROOT, "%1.1f mm", cpx1() / 10.0));
        root.put("cpy1", cpy1(), String.format(Locale.ROOT, "%1.1f mm", cpy1() / 10.0));
        root.put("cpx2", cpx2(), String.format(Locale.ROOT, "%1.1f mm", cpx2() / 10.0));
        root.put("cpy2", cpy2(), String.format(Locale.ROOT, "%1.1f mm", cpy2() / 10.0));
        return super.toJSON(root, schema);
      }
    } else if (schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1) {
      if (delivery() == NOTIFICATION) {
        // The web-service form also tags the segment as "bez" and always reports dt as 0.
        root.put("type", "bez");
        root.put("dx", dx(), String.format(Locale.ROOT, "%1.1f mm", dx() / 10.0));
        root.put("dy", dy(), String.format(Locale.ROOT, "%1.1f mm", dy() / 10.0));
        root.put("cpx1", cpx1(), String.format(Locale.ROOT, "%1.1f mm", cpx1() / 10.0));
        root.put("cpy1", cpy1(), String.format(Locale.ROOT, "%1.1f mm", cpy1() / 10.0));
        root.put("cpx2", cpx2(), String.format(Locale.ROOT, "%1.1f mm", cpx2() / 10.0));
        root.put("cpy2", cpy2(), String.format(Locale.ROOT, "%1.1f mm", cpy2() / 10.0));
        root.put("dt", 0);
        return super.toJSON(root, schema);
      }
    }
    // Other schemas, and any delivery but NOTIFICATION, give null and skip PathMessage's fields.
    return null;
  }

  @Override
  protected Message fromJSON(JSONObject root, JsonSchema schema) {
    // For this schema, super.fromJSON runs whatever the delivery is; the points are set only for
    // NOTIFICATION.
    if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
      if (delivery() == NOTIFICATION) {
        // Keys that are absent leave their axis untouched, because each setter repacks only one
        // axis.
        if (root.has("dx")) {
          setDx(Numbers.parseInt(root.get("dx")));
        }
        if (root.has("dy")) {
          setDy(Numbers.parseInt(root.get("dy")));
        }
        if (root.has("cpx1")) {
          setCpx1(Numbers.parseInt(root.get("cpx1")));
        }
        if (root.has("cpy1")) {
          setCpy1(Numbers.parseInt(root.get("cpy1")));
        }
        if (root.has("cpx2")) {
          setCpx2(Numbers.parseInt(root.get("cpx2")));
        }
        if (root.has("cpy2")) {
          setCpy2(Numbers.parseInt(root.get("cpy2")));
        }
      }
      return super.fromJSON(root, schema);
    } else if (schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1) {
      // Here a non-NOTIFICATION message falls through to null and super.fromJSON is not called.
      if (delivery() == NOTIFICATION) {
        if (root.has("dx")) {
          setDx(Numbers.parseInt(root.get("dx")));
        }
        if (root.has("dy")) {
          setDy(Numbers.parseInt(root.get("dy")));
        }
        if (root.has("cpx1")) {
          setCpx1(Numbers.parseInt(root.get("cpx1")));
        }
        if (root.has("cpy1")) {
          setCpy1(Numbers.parseInt(root.get("cpy1")));
        }
        if (root.has("cpx2")) {
          setCpx2(Numbers.parseInt(root.get("cpx2")));
        }
        if (root.has("cpy2")) {
          setCpy2(Numbers.parseInt(root.get("cpy2")));
        }
        return super.fromJSON(root, schema);
      }
    }
    return null;
  }
}
