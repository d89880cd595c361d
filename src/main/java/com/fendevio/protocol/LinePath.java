package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.util.Locale;

/**
 * <p>
 * A LINE_PATH message: a straight segment from the current point of a stroke. Its fields (the
 * delta point and an optional contact number) are only accessible when the delivery is
 * NOTIFICATION.
 * </p>
 */
@NotificationPayload(length = LinePath.FIXED_PAYLOAD_LENGTH_BYTES)
public class LinePath extends PathMessage {

  /**
   * The payload holds one 3-byte delta point at offset 0; 4 bytes with the 1-byte contact number
   * at offset 3.
   */
  public static final int FIXED_PAYLOAD_LENGTH_BYTES = 3;
  public static final int VARIABLE_PAYLOAD_LENGTH_BYTES = 4;

  public static class ContactNumber {
    public static final int FIELD_OFFSET_BYTES = 3;
  }

  public LinePath() {
    super(MessageType.LINE_PATH, 0);
  }

  public LinePath(int deliveryIndicator) {
    super(MessageType.LINE_PATH, deliveryIndicator);
  }

  public LinePath(byte[] buf, int offset, int length) {
    super(buf, offset, length);
  }

  private void assertNotification() {
    if (delivery() != NOTIFICATION) {
      throw new IllegalStateException("Fields of LINE_PATH are only accessible when delivery is NOTIFICATION.");
    }
  }

  @Override
  public int dx() {
    assertNotification();
    return Point.x(Bits.getBytes(buffer, payloadIndex() + Dxy.FIELD_OFFSET_BYTES, 3));
  }

  public LinePath setDx(int newValue) {
    assertNotification();
    Bits.setBytes(Point.set(newValue, dy()), buffer, payloadIndex() + Dxy.FIELD_OFFSET_BYTES, 3);
    return this;
  }

  @Override
  public int dy() {
    assertNotification();
    return Point.y(Bits.getBytes(buffer, payloadIndex() + Dxy.FIELD_OFFSET_BYTES, 3));
  }

  public LinePath setDy(int newValue) {
    assertNotification();
    Bits.setBytes(Point.set(dx(), newValue), buffer, payloadIndex() + Dxy.FIELD_OFFSET_BYTES, 3);
    return this;
  }

  public LinePath setDxy(int dx, int dy) {
    assertNotification();
    Bits.setBytes(Point.set(dx, dy), buffer, payloadIndex() + Dxy.FIELD_OFFSET_BYTES, 3);
    return this;
  }

  @Override
  public int contactNumber() {
    assertNotification();
    if (opt() && payloadLength() > FIXED_PAYLOAD_LENGTH_BYTES) {
      return Bits.I8(buffer[payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES]);
    }
    return 0;
  }

  /**
   * 0 drops the optional byte; any other value grows the payload to 4 bytes to hold it.
   */
  @Override
  public LinePath setContactNumber(int contactNumber) {
    assertNotification();
    if (contactNumber == 0) {
      if (opt()) {
        byte[] buf = new byte[FIXED_PAYLOAD_LENGTH_BYTES];
        Bits.copyBytes(buf, 0, buffer, payloadIndex(), FIXED_PAYLOAD_LENGTH_BYTES);
        setPayload(buf, 0, FIXED_PAYLOAD_LENGTH_BYTES, false);
      }
    } else {
      if (!opt() || payloadLength() <= FIXED_PAYLOAD_LENGTH_BYTES) {
        byte[] buf = new byte[VARIABLE_PAYLOAD_LENGTH_BYTES];
        Bits.copyBytes(buf, 0, buffer, payloadIndex(), Math.min(payloadLength(), VARIABLE_PAYLOAD_LENGTH_BYTES));
        setPayload(buf, 0, VARIABLE_PAYLOAD_LENGTH_BYTES, true);
      }
      buffer[payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES] = Bits.U8(contactNumber);
    }
    return this;
  }

  /**
   * L0 and V1 ("type" "lin") hold dx and dy in tenths of a millimetre.
   */
  @Override
  protected JSONObject toJSON(JSONObject root, JsonSchema schema) {
    if (delivery() != NOTIFICATION) {
      return null;
    }
    if (schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1) {
      root.put("type", "lin");
    }
    root.put("dx", dx(), String.format(Locale.ROOT, "%1.1f mm", dx() / 10.0));
    root.put("dy", dy(), String.format(Locale.ROOT, "%1.1f mm", dy() / 10.0));
    return super.toJSON(root, schema);
  }

  @Override
  protected Message fromJSON(JSONObject root, JsonSchema schema) {
    if (delivery() == NOTIFICATION) {
      if (root.has("dx")) {
        setDx(Numbers.parseInt(root.get("dx")));
      }
      if (root.has("dy")) {
        setDy(Numbers.parseInt(root.get("dy")));
      }
    }
    return super.fromJSON(root, schema);
  }
}
