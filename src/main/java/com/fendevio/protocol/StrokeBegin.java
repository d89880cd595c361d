/*
 * Reads and writes the fields of a stroke-begin message directly in the shared byte buffer
 * inherited from InkMessage. They are only available when delivery is NOTIFICATION or REJECTION.
 * The payload starts with a 13-byte fixed part: a header byte holding object kind and nib size, a
 * 64-bit time, and the low 16 bits of x and of y. It can grow to hold the contact number, the high
 * parts of x and y (Px, Py) and an ARGB color, and for rejections a rejected time. Getters pass
 * through assertPayload without growing, so a field beyond the current payload reads as 0. Setters
 * grow the payload as needed, and most optional setters shrink it back to 13 bytes once everything
 * after the fixed part is zero. toJSON and fromJSON map these fields to and from two JSON schemas.
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.ColorScheme;
import com.fendevio.core.CssColor;
import com.fendevio.core.Dates;
import com.fendevio.core.Hex;
import com.fendevio.core.JSONArray;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.core.Strings;

import java.util.Locale;

/**
 * The annotation lengths match the constants below: 13 bytes for a notification, and a variable
 * rejection payload of 28 bytes.
 */
@NotificationPayload(length = 13)
@RejectionPayload(length = 28, variable = true)
public class StrokeBegin extends InkMessage {

  /**
   * 1 header byte + 8 bytes of T + 2 bytes of X + 2 bytes of Y = 13; the nested classes below
   * derive the same offsets.
   */
  public final static int FIXED_PAYLOAD_LENGTH_BYTES = 13;
  /**
   * 13 fixed bytes plus contact number, Px and Py (1 byte each) and Argb (4 bytes) give 20, the
   * end of the Argb field.
   */
  public final static int VARIABLE_PAYLOAD_LENGTH_BYTES = 20;
  /**
   * 20 bytes up to the end of Argb plus the 8-byte Rejected field give 28.
   */
  public final static int REJECTION_PAYLOAD_LENGTH = 28;

  /**
   * Uses delivery 0 rather than a named delivery constant, so field accessors throw unless
   * delivery() resolves to NOTIFICATION or REJECTION.
   */
  public StrokeBegin() {
    super(MessageType.STROKE_BEGIN, 0);
  }

  public StrokeBegin(final int delivery) {
    super(MessageType.STROKE_BEGIN, delivery);
  }

  public StrokeBegin(final int seq, final int delivery) {
    super(seq, delivery);
  }

  /**
   * Wraps an existing encoded message held in buffer from offset for length bytes.
   */
  public StrokeBegin(final byte[] buffer, final int offset, final int length) {
    super(buffer, offset, length);
  }

  @Override
  protected void fields(Fields fields) {
    // Describes the payload as a chain of fields, each placed after fields.last(), in the same
    // order as the offsets of the nested layout classes; other deliveries get no fields.
    final int d = delivery();
    if(d == NOTIFICATION || d == REJECTION) {
      // Object kind and nib size are bit ranges of the single header byte at payload offset 0, so
      // both are given as MSB index and bit length.
      fields.put(new Field("objectKind", Header.FIELD_OFFSET_BYTES, ObjectKind.FIELD_MSB_INDEX, ObjectKind.FIELD_LENGTH_BITS));
      fields.put(new Field("", fields.last(), NibSize.FIELD_MSB_INDEX, NibSize.FIELD_LENGTH_BITS));
      fields.put(new Field("", fields.last(), T.FIELD_LENGTH_BITS / Byte.SIZE));
      fields.put(new Field("", fields.last(), X.FIELD_LENGTH_BITS / Byte.SIZE));
      fields.put(new Field("", fields.last(), Y.FIELD_LENGTH_BITS / Byte.SIZE));
      fields.put(new Field("contactNumber", fields.last(), ContactNumber.FIELD_LENGTH_BITS / Byte.SIZE));
      fields.put(new Field("", fields.last(), Px.FIELD_LENGTH_BITS / Byte.SIZE));
      fields.put(new Field("", fields.last(), Py.FIELD_LENGTH_BITS / Byte.SIZE));

      // Only a rejection carries the 8-byte rejected time at offset 20.
      if (delivery() == REJECTION) fields.put(new Field("rejected", fields.last(), Rejected.FIELD_LENGTH_BITS / Byte.SIZE));
    }
  }

  /**
   * Guards every field access: it throws for any delivery other than NOTIFICATION or REJECTION,
   * and it returns true when the payload already covers fieldLen bytes. Readers pass write=false
   * and get false on a short payload, so they return 0 without allocating. Writers pass true and
   * the payload is reallocated to max(fieldLen, 28 for a rejection or 13 otherwise). For example,
   * setArgb on a 13-byte notification needs 20 bytes, so a 20-byte payload is built.
   */
  private boolean assertPayload(final int fieldLen, final boolean write) {
    if(delivery() != NOTIFICATION && delivery() != REJECTION) {
      throw new IllegalStateException("Fields of STROKE_BEGIN are only accessible when delivery is NOTIFICATION or REJECTION.");
    }
    final int allocation = payloadLength();
    if (allocation >= fieldLen) return true;
    if(write) {
      final int targetPayloadLen = Math.max(fieldLen, delivery() == REJECTION ? REJECTION_PAYLOAD_LENGTH : FIXED_PAYLOAD_LENGTH_BYTES);
      final byte[] payload = new byte[targetPayloadLen];

      // Keeps the bytes already written; the new tail stays zero, so the added fields read as 0.
      Bits.copyBytes(payload, 0, buffer, payloadIndex(), Math.min(payloadLength(), targetPayloadLen));
      // The last argument is true only when the payload exceeds the 13 fixed bytes.
      setPayload(payload, 0, targetPayloadLen, targetPayloadLen > FIXED_PAYLOAD_LENGTH_BYTES);
      return true;
    }
    return false;
  }

  /**
   * Same contract as assertPayload, but only REJECTION is allowed. The message text still names
   * both deliveries.
   */
  private boolean assertRejection(final int fieldLen, final boolean write) {
    if(delivery() != REJECTION) {
      throw new IllegalStateException("Fields of STROKE_BEGIN are only accessible when delivery is NOTIFICATION or REJECTION.");
    }
    final int allocation = payloadLength();
    if (allocation >= fieldLen) return true;
    if(write) {
      // Grows to at least 28 bytes, which is exactly what the 8-byte field at offset 20 needs.
      final byte[] payload = new byte[Math.max(fieldLen, StrokeBegin.REJECTION_PAYLOAD_LENGTH)];
      Bits.copyBytes(payload, 0, buffer, payloadIndex(), Math.min(payloadLength(), payload.length));
      setPayload(payload, 0, payload.length, true);
      return true;
    }
    return false;
  }

  /**
   * Returns the whole header byte; callers pick object kind or nib size out of it with
   * Bits.getBits.
   */
  private int localHeader() {
    return Bits.getBytes(buffer, payloadIndex() + Header.FIELD_OFFSET_BYTES, Header.FIELD_LENGTH_BITS / Byte.SIZE);
  }

  private void setLocalHeader(final int header) {
    Bits.setBytes(header, buffer, payloadIndex() + Header.FIELD_OFFSET_BYTES, Header.FIELD_LENGTH_BITS / Byte.SIZE);
  }

  /**
   * Object kind is the top 3 bits of the header byte (bits 7 to 5), giving values 0 to 7; an empty
   * payload reads as 0, FINGER_ERASER.
   */
  public int objectKind() {
    if(!assertPayload(Header.FIELD_OFFSET_BYTES + Header.FIELD_LENGTH_BITS / Byte.SIZE, false)) return 0;
    return Bits.getBits(localHeader(), ObjectKind.FIELD_MSB_INDEX, ObjectKind.FIELD_LENGTH_BITS);
  }

  /**
   * Rewrites only the object-kind bits, so a nib size already stored in the low bits is kept.
   */
  public StrokeBegin setObjectKind(final int objectKind) {
    if(assertPayload(Header.FIELD_OFFSET_BYTES + Header.FIELD_LENGTH_BITS / Byte.SIZE, true)) {
      setLocalHeader(Bits.setBits(localHeader(), objectKind, ObjectKind.FIELD_MSB_INDEX, ObjectKind.FIELD_LENGTH_BITS));
    }
    return this;
  }

  /**
   * Reads the kind from the buffer on each call, so it reflects the latest setObjectKind.
   */
  private boolean isPen() { return ObjectKind.isPen(objectKind()); }

  public int nibSize() {
    if(!assertPayload(Header.FIELD_OFFSET_BYTES + Header.FIELD_LENGTH_BITS / Byte.SIZE, false)) return 0;
    // Throws for erasers, telepointers and reserved kinds; callers such as toJSON check isPen
    // first.
    if(!isPen()) throw new IllegalStateException("Field nibSize is only accessible when stroke was made by a pen.");
    return Bits.getBits(localHeader(), NibSize.FIELD_MSB_INDEX, NibSize.FIELD_LENGTH_BITS);
  }

  public StrokeBegin setNibSize(final int nibSize) {
    // The payload may already have grown before the pen check throws; set a pen kind with
    // setObjectKind before calling this.
    if(assertPayload(Header.FIELD_OFFSET_BYTES + Header.FIELD_LENGTH_BITS / Byte.SIZE, true)) {
      if (!isPen()) {
        throw new IllegalStateException("Field nibSize is only accessible when stroke was made by a pen.");
      }
      setLocalHeader(Bits.setBits(localHeader(), nibSize, NibSize.FIELD_MSB_INDEX, NibSize.FIELD_LENGTH_BITS));
    }
    return this;
  }

  /**
   * The 64-bit time is stored at payload offsets 1 to 8.
   */
  public long t() {
    if(!assertPayload(T.FIELD_OFFSET_BYTES + T.FIELD_LENGTH_BITS / Byte.SIZE, false)) return 0L;
    return Bits.getBytes64(buffer, payloadIndex() + T.FIELD_OFFSET_BYTES, T.FIELD_LENGTH_BITS / Byte.SIZE);
  }

  public StrokeBegin setT(final long t) {
    if(assertPayload(T.FIELD_OFFSET_BYTES + T.FIELD_LENGTH_BITS / Byte.SIZE, true)) {
      Bits.setBytes64(t, buffer, payloadIndex() + T.FIELD_OFFSET_BYTES, T.FIELD_LENGTH_BITS / Byte.SIZE);
    }
    return this;
  }

  /**
   * Joins the signed high part Px with the unsigned low 16 bits. For example, Px = 1 and ux = 4464
   * give 65536 + 4464 = 70000, and Px = -1 with ux = 0xFFFB gives -5.
   */
  public int x() {
    return px() << 16 | ux();
  }

  public int ux() {
    if(!assertPayload(X.FIELD_OFFSET_BYTES + X.FIELD_LENGTH_BITS / Byte.SIZE, false)) return 0;
    return Bits.getBytes(buffer, payloadIndex() + X.FIELD_OFFSET_BYTES, X.FIELD_LENGTH_BITS / Byte.SIZE);
  }

  /**
   * Px lies at offset 14, past the fixed part, so on a 13-byte payload it reads as 0 and x()
   * equals ux().
   */
  public int px() {
    if(!assertPayload(Px.FIELD_OFFSET_BYTES + Px.FIELD_LENGTH_BITS / Byte.SIZE, false)) return 0;
    return Bits.getSignedBytes(buffer, payloadIndex() + Px.FIELD_OFFSET_BYTES, Px.FIELD_LENGTH_BITS / Byte.SIZE);
  }

  /**
   * Splits x into x >> 16 for Px and the low 16 bits for ux. For example, 70000 splits into 1 and
   * 4464. Px is one signed byte, so values from -128 to 127 fit.
   */
  public StrokeBegin setX(final int x) {
    setPx(x >> 16);
    setUx(x & 0xFFFF);
    return this;
  }

  public StrokeBegin setUx(final int x) {
    if(assertPayload(X.FIELD_OFFSET_BYTES + X.FIELD_LENGTH_BITS / Byte.SIZE, true)) {
      Bits.setBytes(x, buffer, payloadIndex() + X.FIELD_OFFSET_BYTES, X.FIELD_LENGTH_BITS / Byte.SIZE);
    }
    return this;
  }

  /**
   * Same composition as x(), using Py and uy.
   */
  public int y() {
    return py() << 16 | uy();
  }

  public int uy() {
    if(!assertPayload(Y.FIELD_OFFSET_BYTES + Y.FIELD_LENGTH_BITS / Byte.SIZE, false)) return 0;
    return Bits.getBytes(buffer, payloadIndex() + Y.FIELD_OFFSET_BYTES, Y.FIELD_LENGTH_BITS / Byte.SIZE);
  }

  public int py() {
    if(!assertPayload(Py.FIELD_OFFSET_BYTES + Py.FIELD_LENGTH_BITS / Byte.SIZE, false)) return 0;
    return Bits.getSignedBytes(buffer, payloadIndex() + Py.FIELD_OFFSET_BYTES, Py.FIELD_LENGTH_BITS / Byte.SIZE);
  }

  /**
   * Same split as setX, applied to Py and uy.
   */
  public StrokeBegin setY(final int y) {
    setPy(y >> 16);
    setUy(y & 0xFFFF);
    return this;
  }

  public StrokeBegin setUy(final int y) {
    if(assertPayload(Y.FIELD_OFFSET_BYTES + Y.FIELD_LENGTH_BITS / Byte.SIZE, true)) {
      Bits.setBytes(y, buffer, payloadIndex() + Y.FIELD_OFFSET_BYTES, Y.FIELD_LENGTH_BITS / Byte.SIZE);
    }
    return this;
  }

  public StrokeBegin setPx(final int px) {
    // Writing zero does not grow the payload, because an absent Px already reads as 0.
    if(assertPayload(Px.FIELD_OFFSET_BYTES + Px.FIELD_LENGTH_BITS / Byte.SIZE, !(px == 0))) {
      Bits.setSignedBytes(px, buffer, payloadIndex() + Px.FIELD_OFFSET_BYTES, Px.FIELD_LENGTH_BITS / Byte.SIZE);
      // Outside rejections, once every byte from the contact number (offset 13) to the end is
      // zero, the payload is cut back to the 13 fixed bytes and marked non-variable. A rejection
      // keeps its 28 bytes because the rejected time lives in the tail.
      if (delivery() != REJECTION
          && Bits.testBytesAreZero(buffer, payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES, payloadLength() - ContactNumber.FIELD_OFFSET_BYTES)) {
        final byte[] p = new byte[StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES];
        Bits.copyBytes(p, 0, buffer, payloadIndex(), StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES);
        setPayload(p, 0, StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES, false);
      }
    }
    return this;
  }

  public StrokeBegin setPy(final int py) {
    // Same grow-on-nonzero and shrink-when-tail-is-zero rule as setPx, for the y high part at
    // offset 15.
    if(assertPayload(Py.FIELD_OFFSET_BYTES + Py.FIELD_LENGTH_BITS / Byte.SIZE, !(py == 0))) {
      Bits.setSignedBytes(py, buffer, payloadIndex() + Py.FIELD_OFFSET_BYTES, Py.FIELD_LENGTH_BITS / Byte.SIZE);
      if (delivery() != REJECTION
          && Bits.testBytesAreZero(buffer, payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES, payloadLength() - ContactNumber.FIELD_OFFSET_BYTES)) {
        final byte[] payload = new byte[StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES];
        Bits.copyBytes(payload, 0, buffer, payloadIndex(), StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES);
        setPayload(payload, 0, StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES, false);
      }
    }
    return this;
  }

  @Override
  public int contactNumber() {
    // The contact number is the single byte at offset 13, the first byte beyond the fixed part.
    if(!assertPayload(ContactNumber.FIELD_OFFSET_BYTES + ContactNumber.FIELD_LENGTH_BITS / Byte.SIZE, false)) return 0;
    return Bits.I8(buffer[payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES]);
  }

  @Override
  public StrokeBegin setContactNumber(final int contactNumber) {
    // Writes the low 8 bits; zero is not written into a 13-byte payload, and the tail-is-zero
    // check can shrink the payload afterwards.
    if(assertPayload(ContactNumber.FIELD_OFFSET_BYTES + ContactNumber.FIELD_LENGTH_BITS / Byte.SIZE, !(contactNumber == 0))) {
      buffer[payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES] = Bits.U8(contactNumber);
      if (delivery() != REJECTION
          && Bits.testBytesAreZero(buffer, payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES, payloadLength() - ContactNumber.FIELD_OFFSET_BYTES)) {
        final byte[] payload = new byte[StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES];
        Bits.copyBytes(payload, 0, buffer, payloadIndex(), StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES);
        setPayload(payload, 0, StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES, false);
      }
    }
    return this;
  }

  public long rejected() {
    // Throws unless delivery is REJECTION; a shorter rejection payload reads as 0.
    if(!assertRejection(Rejected.FIELD_OFFSET_BYTES + Rejected.FIELD_LENGTH_BITS / Byte.SIZE, false)) return 0;
    return Bits.getBytes64(buffer, payloadIndex() + Rejected.FIELD_OFFSET_BYTES, Rejected.FIELD_LENGTH_BITS / Byte.SIZE);
  }

  public StrokeBegin setRejected(final long t) {
    // Grows a short rejection payload to 28 bytes before storing the time at offset 20.
    if(assertRejection(Rejected.FIELD_OFFSET_BYTES + Rejected.FIELD_LENGTH_BITS / Byte.SIZE, true)) {
      Bits.setBytes64(t, buffer, payloadIndex() + Rejected.FIELD_OFFSET_BYTES, Rejected.FIELD_LENGTH_BITS / Byte.SIZE);
    }
    return this;
  }

  @Override
  protected JSONObject toJSON(final JSONObject json, final JsonSchema schema) {
    // For the L0 schema, fields are written only for NOTIFICATION or REJECTION, and super.toJSON
    // runs in both cases.
    if(schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
      if(delivery() == NOTIFICATION || delivery() == REJECTION) {
        json.put("", t(), Dates.toString(t()));
        json.put("objectKind", objectKind(), ObjectKind.toString(objectKind()));
        // The guard is required because nibSize() throws for non-pen kinds.
        if(isPen()) {
          json.put("", nibSize(), String.format(Locale.ROOT, "", nibSize() * NibSize.MM_PER_NIB_SIZE_UNIT));
        }
        json.put("", x(), String.format(Locale.ROOT, "", x() / 10.));
        json.put("", y(), String.format(Locale.ROOT, "", y() / 10.));
        if(delivery() == REJECTION) {
          final long rejected = rejected();
          json.put("rejected", rejected, Dates.toString(rejected));
        }
        // argb() returns 0 when the payload ends before offset 20, so pens then fall back to the
        // scheme color of their kind; colorOf has a color for every pen kind 1 to 5.
        int argb = argb();
        if(ObjectKind.isPen(objectKind())) {
          if(argb != 0) json.put("color", Hex.encode(new byte[]{}));
          else json.put("color", ObjectKind.colorOf(objectKind()).toString());
        } else {
          json.put("color", Hex.encode(new byte[]{}));
        }
      }
      return super.toJSON(json, schema);
    } else if(schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1) {
      // The V1 web-service form exists only for notifications; any other delivery yields null
      // instead of a JSON object.
      if(delivery() != NOTIFICATION) return null;
      json.put("seqID", 0);
      if(ObjectKind.isPen(objectKind())) {
        // Pen kinds map to type 2 and everything else, including telepointers, to type 1; fromJSON
        // maps these two codes back.
        json.put("type", 2, "InkStroke");
      } else {
        json.put("type", 1, "EraseStroke");
      }
      json.put("time", t());
      json.put("", x());
      json.put("", y());
      if(ObjectKind.isPen(objectKind())) {
        int argb = argb();
        if(argb != 0) json.put("color", Hex.encode(new byte[]{}));
        else json.put("color", ObjectKind.colorOf(objectKind()).toString());
        json.put("", nibSize());
      }
      // Always emits an empty paths array for this message.
      json.put("paths", new JSONArray());
      return super.toJSON(json, schema);
    } else return null;
  }

  @Override
  protected Message fromJSON(final JSONObject json, final JsonSchema schema) {
    if(schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
      // Other deliveries carry no stroke fields, so parsing is left entirely to the superclass.
      if(!(delivery() == NOTIFICATION || delivery() == REJECTION)) return super.fromJSON(json, schema);
      // The key timestamp takes precedence when both time keys are present.
      if (json.has("timestamp")) {
        setT(Dates.parse(json.get("timestamp")));
      } else if (json.has("")) {
        setT(Dates.parse(json.get("")));
      }
      // Object kind must be set before the nib size, since isPen() and setNibSize read it from the
      // buffer.
      if (json.has("objectKind")) setObjectKind(Numbers.parseInt(json.get("objectKind")));
      if (isPen() && json.has("")) setNibSize(Numbers.parseInt(json.get("")));
      if (json.has("")) setX(Numbers.parseInt(json.get("")));
      if (json.has("")) setY(Numbers.parseInt(json.get("")));
      if (json.has("argb")) {
        byte[] argb = Hex.decode((String) json.get("argb"));
        // Only a 4-byte hex value is accepted, packed big-endian: the bytes FF 00 80 40 become
        // 0xFF008040. Other lengths are ignored.
        if (argb != null && argb.length == 4) setArgb(((argb[0] & 0xFF) << 24) | ((argb[1] & 0xFF) << 16) | ((argb[2] & 0xFF) << 8) | (argb[3] & 0xFF));
      }
      // A rejected time is read only for rejections, because setRejected throws otherwise.
      if (delivery() == REJECTION) {
        if (json.has("rejected")) setRejected(Dates.parse(json.get("rejected")));
      }
      return super.fromJSON(json, schema);
    } else if(schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1) {
      if(delivery() != NOTIFICATION) return null;
      if (json.has("time")) setT(Dates.parse(json.get("time")));
      // The type key is read unconditionally; a type other than 1 or 2 leaves the object kind as
      // it already is.
      final int type = Numbers.parseInt(json.get("type"));
      // 2 = ink stroke, 1 = erase stroke
      if(type == 2) {
        // Pen colors default to BLACK_PEN and are refined from the CSS color's hue.
        int objectKind = ObjectKind.BLACK_PEN;
        if(json.has("color")) {
          CssColor color = new CssColor(json.getString("color"));
          // Greys and near-black or near-white colors (saturation up to 10, or lightness outside
          // 10 to 90) stay BLACK_PEN. For example, hue 120 with saturation 50 and lightness 50
          // becomes GREEN_PEN, while hue 120 with lightness 95 stays black.
          if(color.saturation() > 10 && color.lightness() > 10 && color.lightness() < 90) {
            int hue = color.hue();
            // Red wraps around hue 0 (above 335 or below 25); hues between the listed bands, such
            // as 60 or 170, stay BLACK_PEN.
            if(hue > 335 || hue < 25) objectKind = ObjectKind.RED_PEN;
            else if(hue > 95 && hue < 145) objectKind = ObjectKind.GREEN_PEN;
            else if(hue > 190 && hue < 260) objectKind = ObjectKind.BLUE_PEN;
          }
        }
        // Set before setNibSize, which throws unless the stored kind is a pen.
        setObjectKind(objectKind);
        if (json.has("")) setNibSize(Numbers.parseInt(json.get("")));
      } else if(type == 1) {
        setObjectKind(ObjectKind.FINGER_ERASER);
      }
      if (json.has("")) setX(Numbers.parseInt(json.get("")));
      if (json.has("")) setY(Numbers.parseInt(json.get("")));
      return super.fromJSON(json, schema);
    } else return null;
  }

  public StrokeBegin setArgb(final int argb) {
    // Argb spans offsets 16 to 19, so a nonzero color grows a 13-byte notification to 20 bytes. A
    // zero color is not written when the payload is shorter.
    if(assertPayload(Argb.FIELD_OFFSET_BYTES + Argb.FIELD_LENGTH_BITS / Byte.SIZE, !(argb == 0))) {
      Bits.setBytes(argb, buffer, payloadIndex() + Argb.FIELD_OFFSET_BYTES, Argb.FIELD_LENGTH_BITS / Byte.SIZE);
      // The same shrink rule as the other optional setters: a zero color with an otherwise zero
      // tail returns the payload to 13 bytes.
      if (delivery() != REJECTION
          && Bits.testBytesAreZero(buffer, payloadIndex() + ContactNumber.FIELD_OFFSET_BYTES, payloadLength() - ContactNumber.FIELD_OFFSET_BYTES)) {
        final byte[] payload = new byte[StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES];
        Bits.copyBytes(payload, 0, buffer, payloadIndex(), StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES);
        setPayload(payload, 0, StrokeBegin.FIXED_PAYLOAD_LENGTH_BYTES, false);
      }
    }
    return this;
  }

  public int argb() {
    // Reads 0 on any payload shorter than 20 bytes, which toJSON treats as no explicit color.
    if(!assertPayload(Argb.FIELD_OFFSET_BYTES + Argb.FIELD_LENGTH_BITS / Byte.SIZE, false)) return 0;
    return Bits.getBytes(buffer, payloadIndex() + Argb.FIELD_OFFSET_BYTES, Argb.FIELD_LENGTH_BITS / Byte.SIZE);
  }

  /**
   * The header is the single byte at payload offset 0.
   */
  public static class Header {
    public final static int FIELD_OFFSET_BYTES = 0;
    public final static int FIELD_LENGTH_BITS = Byte.SIZE;
  }

  /**
   * Object kinds stored in 3 header bits. Names, numbers and CSS colors are converted by valueOf,
   * and isPen decides which kinds carry a nib size.
   */
  public static class ObjectKind {
    public static int FIELD_MSB_INDEX = 7;
    public static int FIELD_LENGTH_BITS = 3;
    public static final int FINGER_ERASER = 0;
    public static final int BLACK_PEN = 1;
    public static final int RED_PEN = 2;
    public static final int GREEN_PEN = 3;
    public static final int BLUE_PEN = 4;
    public static final int YELLOW_HIGHLIGHTER = 5;
    public static final int TELEPOINTER = 6;
    public static final int RESERVED2 = 7;

    /**
     * valueOf clamps numeric input to 0 to 5, so TELEPOINTER and RESERVED2 are reached only by
     * name.
     */
    public final static int MAX_VALUE = 5;
    public final static int MIN_VALUE = 0;

    public static String toString(final int i) {
      switch (i) {
        case FINGER_ERASER: return "FINGER_ERASER";
        case BLACK_PEN: return "BLACK_PEN";
        case RED_PEN: return "";
        case GREEN_PEN: return "GREEN_PEN";
        case BLUE_PEN: return "";
        case YELLOW_HIGHLIGHTER: return "YELLOW_HIGHLIGHTER";
        case TELEPOINTER: return "TELEPOINTER";
        case RESERVED2: return "RESERVED2";
        // Unknown values are formatted in the same prefix form that valueOf parses; 9 becomes
        // UNKNOWN_OBJECTKIND_0x00000009.
        default: return String.format(Locale.ROOT, "UNKNOWN_OBJECTKIND_0x%08x", i);
      }
    }

    /**
     * Returns null for FINGER_ERASER, RESERVED2 and unknown values.
     */
    public static CssColor colorOf(final int i) {
      switch (i) {
        case BLACK_PEN: return ColorScheme.BLACK;
        case RED_PEN: return ColorScheme.RED;
        case GREEN_PEN: return ColorScheme.GREEN;
        case BLUE_PEN: return ColorScheme.BLUE;
        case YELLOW_HIGHLIGHTER: return ColorScheme.YELLOW_HIGHLIGHTER;
        case TELEPOINTER: return ColorScheme.LIGHT;
        default: return null;
      }
    }

    /**
     * Null or blank input gives FINGER_ERASER.
     */
    public static int valueOf(final Object o) {
      if(o == null) return FINGER_ERASER;
      if(o instanceof Number) {
        // Numbers are clamped rather than rejected: 9 gives 5 (YELLOW_HIGHLIGHTER) and -3 gives 0.
        return Math.min(MAX_VALUE, Math.max(MIN_VALUE, ((Number) o).intValue()));
      } else {
        final String s = o.toString();
        if (Strings.isNullOrWhiteSpace(s)) return FINGER_ERASER;
        final String S = s.toUpperCase(Locale.ROOT);
        // the input has been upper-cased, so the prefix is matched with an upper-case X
        if (S.startsWith("UNKNOWN_OBJECTKIND_0X")) {
          // The hex digits are parsed unsigned and then clamped, so 0x00000009 yields 5. Non-hex
          // digits make parseUnsignedInt throw NumberFormatException.
          return Math.min(MAX_VALUE, Math.max(MIN_VALUE, Integer.parseUnsignedInt(S.substring("UNKNOWN_OBJECTKIND_0X".length()), 16)));
        }
        if (S.contentEquals("FINGER_ERASER")) {
          return FINGER_ERASER;
        } else if (S.contentEquals("BLACK_PEN")) {
          return BLACK_PEN;
        } else if (S.contentEquals("BLACK")) {
          return BLACK_PEN;
        } else if (S.contentEquals("")) {
          return RED_PEN;
        } else if (S.contentEquals("RED")) {
          return RED_PEN;
        } else if (S.contentEquals("GREEN_PEN")) {
          return GREEN_PEN;
        } else if (S.contentEquals("GREEN")) {
          return GREEN_PEN;
        } else if (S.contentEquals("")) {
          return BLUE_PEN;
        } else if (S.contentEquals("BLUE")) {
          return BLUE_PEN;
        } else if (S.contentEquals("YELLOW_HIGHLIGHTER")) {
          return YELLOW_HIGHLIGHTER;
        } else if (S.contentEquals("YELLOW")) {
          return YELLOW_HIGHLIGHTER;
        } else if (S.contentEquals("TELEPOINTER")) {
          return TELEPOINTER;
        } else if (S.contentEquals("RESERVED1")) {
          return TELEPOINTER;
        } else if (S.contentEquals("RESERVED2")) {
          return RESERVED2;
        } else {
          // Any other text is parsed as a CSS color and classified by lightness, saturation and
          // hue.
          final CssColor color = new CssColor(S.toLowerCase(Locale.ROOT));
          // Dark, weakly saturated colors count as black before the hue is considered.
          if (color.lightness() < 30 && color.saturation() < 30) return BLACK_PEN;
          int h = color.hue();
          // The bands are exclusive at 30 and 90, so a hue of exactly 30 or 90 falls through to
          // BLACK_PEN, as do hues such as 170 or 280. For example, hue 60 gives
          // YELLOW_HIGHLIGHTER.
          if (h < 30 || h > 300) {
            return RED_PEN;
          } else if (h > 90 && h < 150) {
            return GREEN_PEN;
          } else if (h > 210 && h < 270) {
            return BLUE_PEN;
          } else if (h > 30 && h < 90) {
            return YELLOW_HIGHLIGHTER;
          } else {
            return BLACK_PEN;
          }
        }
      }
    }

    /**
     * True for kinds 1 to 5, so the yellow highlighter counts as a pen while the eraser (0),
     * telepointer (6) and reserved (7) do not.
     */
    public static boolean isPen(int objectKind) {
      return objectKind >= ObjectKind.BLACK_PEN && objectKind <= ObjectKind.YELLOW_HIGHLIGHTER;
    }
  }

  /**
   * The nib size occupies the header bits below the object kind.
   */
  public static class NibSize {
    public final static double DEFAULT_NIB_SIZE_MM = 2.0;
    /**
     * 7 - 3 = 4, so the nib size starts at bit 4 and fills bits 4 to 0.
     */
    public final static int FIELD_MSB_INDEX = ObjectKind.FIELD_MSB_INDEX - ObjectKind.FIELD_LENGTH_BITS;
    public final static int FIELD_LENGTH_BITS = FIELD_MSB_INDEX + 1;
    public final static double MM_PER_NIB_SIZE_UNIT = 0.5;
    public final static int NIB_SIZE_UNITS_PER_MM = 2;
    /**
     * ~(-1 << 5) = 31, the largest 5-bit value, or 15.5 mm at 0.5 mm per unit.
     */
    public final static int MAX_VALUE = ~(-1 << FIELD_LENGTH_BITS);
    public final static int MIN_VALUE = 1;
    /**
     * round(2.0 * 2) = 4 units, which is 2 mm.
     */
    public final static int DEFAULT_NIB_SIZE_IN_NIB_SIZE_UNITS = (int) Math.round(DEFAULT_NIB_SIZE_MM * NIB_SIZE_UNITS_PER_MM);
  }

  public static class T {
    /**
     * T starts right after the 1-byte header, at offset 1.
     */
    public final static int FIELD_OFFSET_BYTES = Header.FIELD_OFFSET_BYTES + Header.FIELD_LENGTH_BITS / Byte.SIZE;
    public final static int FIELD_LENGTH_BITS = Long.SIZE;
  }

  public static class X {
    /**
     * X starts after 8 bytes of T, at offset 9, and holds the unsigned low 16 bits of x.
     */
    public final static int FIELD_OFFSET_BYTES = T.FIELD_OFFSET_BYTES + T.FIELD_LENGTH_BITS / Byte.SIZE;
    public final static int FIELD_LENGTH_BITS = Short.SIZE;
    public final static int MAX_VALUE = 0xFFFF;
    public final static int MIN_VALUE = 0;
  }

  public static class Y {
    /**
     * Y starts at offset 11 and ends at 13, the end of the fixed part.
     */
    public final static int FIELD_OFFSET_BYTES = X.FIELD_OFFSET_BYTES + X.FIELD_LENGTH_BITS / Byte.SIZE;
    public final static int FIELD_LENGTH_BITS = Short.SIZE;
    public final static int MAX_VALUE = 0xFFFF;
    public final static int MIN_VALUE = 0;
  }

  public static class ContactNumber {
    /**
     * The contact number at offset 13 is the first optional byte; the shrink checks in the setters
     * start scanning here.
     */
    public final static int FIELD_OFFSET_BYTES = Y.FIELD_OFFSET_BYTES + Y.FIELD_LENGTH_BITS / Byte.SIZE;
    public final static int FIELD_LENGTH_BITS = Byte.SIZE;
  }

  public static class Px {
    /**
     * Px follows at offset 14 and Py at 15, each one signed byte.
     */
    public final static int FIELD_OFFSET_BYTES = ContactNumber.FIELD_OFFSET_BYTES + ContactNumber.FIELD_LENGTH_BITS/ Byte.SIZE;
    public final static int FIELD_LENGTH_BITS = Byte.SIZE;
  }

  public static class Py {
    public final static int FIELD_OFFSET_BYTES = Px.FIELD_OFFSET_BYTES + Px.FIELD_LENGTH_BITS / Byte.SIZE;
    public final static int FIELD_LENGTH_BITS = Byte.SIZE;
  }

  public static class Argb {
    /**
     * Argb follows at offset 16 and spans 4 bytes, ending at 20.
     */
    public final static int FIELD_OFFSET_BYTES = Py.FIELD_OFFSET_BYTES + Py.FIELD_LENGTH_BITS / Byte.SIZE;
    public final static int FIELD_LENGTH_BITS = Integer.SIZE;
  }

  public static class Rejected {
    /**
     * Rejected follows at offset 20 and spans 8 bytes, ending at 28.
     */
    public final static int FIELD_OFFSET_BYTES = Argb.FIELD_OFFSET_BYTES + Argb.FIELD_LENGTH_BITS / Byte.SIZE;
    public final static int FIELD_LENGTH_BITS = Long.SIZE;
  }

}
