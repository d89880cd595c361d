/*
 * Reads and writes a display configuration setting held at fixed byte positions inside the message
 * buffer `msg`, with a variable-length margins array after the fixed block. Each getter and setter
 * finds its field at `msg.payloadIndex()` plus two plus the field's offset; the nested classes
 * supply those offsets and bit widths. Margins use CSS-like shorthand: one to four stored values,
 * with missing sides filled in from the values that are present. `setMargins` drops redundant
 * trailing values and rebuilds the payload when the element count changes. JSON conversion, device
 * defaults, `validate` and `constrain` are all built on these accessors, and `constrain` calls
 * `validate` first, which throws on any broken invariant.
 */
package com.fendevio.protocol.settings;

import com.fendevio.core.Bits;
import com.fendevio.core.EUI;
import com.fendevio.core.Identifiers;
import com.fendevio.core.JSONArray;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.DeviceInformation;
import com.fendevio.protocol.DeviceSetting;
import com.fendevio.protocol.KappBoardModelInfo;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.PayloadLengthEncoding;
import com.fendevio.protocol.Viewport;

import java.util.Locale;

/**
 * Display configuration setting payload.
 * <p>
 * Physical width and height, the leftmost, rightmost, topmost and bottommost bounds, the narrowest
 * and widest widths, the shortest and tallest heights and the CSS-like margins array
 * (top, right, bottom, left) are all in units of 0.1 mm.
 */
@SettingPayloadLength(length = 39)
public class DisplayConfiguration extends SettingPayload {

    /**
     * Thirty-eight fixed bytes come before the margins array, plus its one-byte length prefix, so a
     * payload with no margins is this long.
     */
    public static final int PAYLOAD_LENGTH_BYTES_MIN = 39;

    /**
     * Two bytes at the start of the fixed block. No accessor here reads or writes them, but
     * `setMargins` copies them along with the other fixed bytes when it rebuilds the payload.
     */
    public static class Reserved {
        public static final int FIELD_OFFSET_BYTES = 0, FIELD_LENGTH_BITS = 16;
    }

    /**
     * Eight bytes at fixed-block offsets 2 through 9, so the absolute position is `payloadIndex +
     * 4`.
     */
    public static class Identifier {
        public static final int FIELD_OFFSET_BYTES = 2, FIELD_LENGTH_BITS = 64;

        /** Deserializes an identifier (i.e. uint64_t or EUI). */
        public static long valueOf(Object o) {
            // Conversion order: null gives 0, which `validate` rejects. A Number passes through
            // `longValue`, which truncates any fractional part. Text is tried as an identifier
            // first, then as an EUI, and last as a plain number.
            if (o == null)
                return 0;
            if (o instanceof Number)
                return ((Number) o).longValue();

            String s = o.toString();
            Identifiers.ParseResult result = Identifiers.tryParse(s);
            if (result.success)
                return result.result;

            // An `IllegalArgumentException` from `EUI.parse` is swallowed, so text it cannot read
            // still reaches the numeric fallback. A null result also falls through.
            try {
                EUI eui = EUI.parse(s);
                if (eui != null)
                    return eui.toLong();
            }
            catch (IllegalArgumentException unused) {
            }

            // Reached only when neither the identifier parser nor the EUI parser accepted the
            // text, so `Numbers.parseLong` alone decides the result for such input.
            return Numbers.parseLong(s);
        }
    }

    /**
     * Width and height are two-byte fields at offsets 10–11 and 12–13.
     */
    public static class PhysicalWidth {
        public static final int FIELD_OFFSET_BYTES = 10, FIELD_LENGTH_BITS = 16;
    }

    public static class PhysicalHeight {
        public static final int FIELD_OFFSET_BYTES = 12, FIELD_LENGTH_BITS = 16;
    }

    /**
     * The eight bound and size-limit fields are 24-bit signed values placed back to back every
     * three bytes from offset 14. `Tallest` therefore ends at offset 37, just before the margins
     * prefix at 38.
     */
    public static class Leftmost {
        public static final int FIELD_OFFSET_BYTES = 14, FIELD_LENGTH_BITS = 24;
    }

    public static class Rightmost {
        public static final int FIELD_OFFSET_BYTES = 17, FIELD_LENGTH_BITS = 24;
    }

    public static class Narrowest {
        public static final int FIELD_OFFSET_BYTES = 20, FIELD_LENGTH_BITS = 24;
    }

    public static class Widest {
        public static final int FIELD_OFFSET_BYTES = 23, FIELD_LENGTH_BITS = 24;
    }

    public static class Topmost {
        public static final int FIELD_OFFSET_BYTES = 26, FIELD_LENGTH_BITS = 24;
    }

    public static class Bottommost {
        public static final int FIELD_OFFSET_BYTES = 29, FIELD_LENGTH_BITS = 24;
    }

    public static class Shortest {
        public static final int FIELD_OFFSET_BYTES = 32, FIELD_LENGTH_BITS = 24;
    }

    public static class Tallest {
        public static final int FIELD_OFFSET_BYTES = 35, FIELD_LENGTH_BITS = 24;
    }

    /**
     * An empty array is just its one-byte prefix, hence the 8-bit minimum. Each element takes
     * three bytes, so four elements add twelve bytes.
     */
    public static class Margins {
        public static final int FIELD_OFFSET_BYTES = 38,
                FIELD_LENGTH_BITS_MIN = 8,
                ARRAY_ELEMENT_LENGTH_BITS = 24;
    }

    //region Accessors

    // Field offsets count from the third byte of the message payload.

    public long identifier() {
        return Bits.getBytes64(msg.buffer, msg.payloadIndex() + 2 +
                Identifier.FIELD_OFFSET_BYTES, Identifier.FIELD_LENGTH_BITS / 8);
    }

    public int physicalWidth() {
        return Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 +
                PhysicalWidth.FIELD_OFFSET_BYTES, PhysicalWidth.FIELD_LENGTH_BITS / 8);
    }

    public int physicalHeight() {
        return Bits.getBytes(msg.buffer, msg.payloadIndex() + 2 +
                PhysicalHeight.FIELD_OFFSET_BYTES, PhysicalHeight.FIELD_LENGTH_BITS / 8);
    }

    public int leftmost() {
        // Read as signed, so a bound left of or above the origin comes back negative. All eight
        // 24-bit getters use this same signed read.
        return Bits.getSignedBytes(msg.buffer, msg.payloadIndex() + 2 +
                Leftmost.FIELD_OFFSET_BYTES, Leftmost.FIELD_LENGTH_BITS / 8);
    }

    public int rightmost() {
        return Bits.getSignedBytes(msg.buffer, msg.payloadIndex() + 2 +
                Rightmost.FIELD_OFFSET_BYTES, Rightmost.FIELD_LENGTH_BITS / 8);
    }

    public int narrowest() {
        return Bits.getSignedBytes(msg.buffer, msg.payloadIndex() + 2 +
                Narrowest.FIELD_OFFSET_BYTES, Narrowest.FIELD_LENGTH_BITS / 8);
    }

    public int widest() {
        return Bits.getSignedBytes(msg.buffer, msg.payloadIndex() + 2 +
                Widest.FIELD_OFFSET_BYTES, Widest.FIELD_LENGTH_BITS / 8);
    }

    public int topmost() {
        return Bits.getSignedBytes(msg.buffer, msg.payloadIndex() + 2 +
                Topmost.FIELD_OFFSET_BYTES, Topmost.FIELD_LENGTH_BITS / 8);
    }

    public int bottommost() {
        return Bits.getSignedBytes(msg.buffer, msg.payloadIndex() + 2 +
                Bottommost.FIELD_OFFSET_BYTES, Bottommost.FIELD_LENGTH_BITS / 8);
    }

    public int shortest() {
        return Bits.getSignedBytes(msg.buffer, msg.payloadIndex() + 2 +
                Shortest.FIELD_OFFSET_BYTES, Shortest.FIELD_LENGTH_BITS / 8);
    }

    public int tallest() {
        return Bits.getSignedBytes(msg.buffer, msg.payloadIndex() + 2 +
                Tallest.FIELD_OFFSET_BYTES, Tallest.FIELD_LENGTH_BITS / 8);
    }

    /** Get array of margins (may be null). Values are always >= 0. */
    public int [] margins() {
        // Counts every payload byte from the margins offset onward (prefix, elements and anything
        // after them). This is the most that the decoder may consume.
        int length = msg.payloadLength() - 2 - Margins.FIELD_OFFSET_BYTES;
        int start = msg.payloadIndex() + 2 + Margins.FIELD_OFFSET_BYTES;
        // The prefix becomes the array's byte count; `decode` is told at most `length` bytes are
        // available.
        length = PayloadLengthEncoding.decode(msg.buffer, start, length);
        // Array lengths of 96 bytes and more take a two-byte prefix.
        int prefixBytes = length >= 96 ? 2 : 1;
        // Caps the count at the bytes actually left after the prefix, so a prefix claiming more
        // than the payload holds cannot push reads past it.
        length = Math.min(length, msg.payloadLength() - 2 - Margins.FIELD_OFFSET_BYTES - prefixBytes);
        // Converts bytes to whole three-byte elements, capped at four. Example: 6 array bytes with
        // 9 bytes after the margins offset gives min(6, 8) = 6 bytes, so two elements.
        length = Math.min(4, (length)/ (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8));

        // Returns null both when the prefix says zero and when fewer than three bytes remain. An
        // array is returned only when it holds at least one element.
        if (length > 0) {
            int [] ret = new int[length];
            for (int i = 0; i < length; ++i)
                ret[i] = Bits.getBytes(msg.buffer, start + prefixBytes + i *
                        (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8), Margins.ARRAY_ELEMENT_LENGTH_BITS / 8);
            return ret;
        }
        return null;
    }

    //region Individual margin getters

    public int marginTop() {
        // Uses the same prefix decoding as `margins()`. Top is element 0, and 0 is returned when
        // no array is stored.
        int length = msg.payloadLength() - 2 - Margins.FIELD_OFFSET_BYTES;
        int start = msg.payloadIndex() + 2 + Margins.FIELD_OFFSET_BYTES;
        length = PayloadLengthEncoding.decode(msg.buffer, start, length);
        int prefixBytes = length >= 96 ? 2 : 1;
        length = Math.min(length, msg.payloadLength() - 2 - Margins.FIELD_OFFSET_BYTES - prefixBytes);
        length = Math.min(4, length / (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8));

        if (length > 0)
            return Bits.getBytes(msg.buffer, start + prefixBytes + 0 *
                    (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8), Margins.ARRAY_ELEMENT_LENGTH_BITS / 8);
        return 0;
    }

    /**
     * With only one stored value, that value serves as the right margin too, following the CSS
     * rule that a single value applies to every side.
     */
    public int marginRight() {
        int length = msg.payloadLength() - 2 - Margins.FIELD_OFFSET_BYTES;
        int start = msg.payloadIndex() + 2 + Margins.FIELD_OFFSET_BYTES;
        length = PayloadLengthEncoding.decode(msg.buffer, start, length);
        int prefixBytes = length >= 96 ? 2 : 1;
        length = Math.min(length, msg.payloadLength() - 2 - Margins.FIELD_OFFSET_BYTES - prefixBytes);
        length = Math.min(4, length / (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8));

        if (length > 1)
            return Bits.getBytes(msg.buffer, start + prefixBytes + 1 *
                    (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8), Margins.ARRAY_ELEMENT_LENGTH_BITS / 8);
        else if (length > 0)
            return Bits.getBytes(msg.buffer, start + prefixBytes + 0 *
                    (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8), Margins.ARRAY_ELEMENT_LENGTH_BITS / 8);
        return 0;
    }

    /**
     * With one or two values, bottom mirrors top (element 0). It has its own value only when three
     * or more are stored.
     */
    public int marginBottom() {
        int length = msg.payloadLength() - 2 - Margins.FIELD_OFFSET_BYTES;
        int start = msg.payloadIndex() + 2 + Margins.FIELD_OFFSET_BYTES;
        length = PayloadLengthEncoding.decode(msg.buffer, start, length);
        int prefixBytes = length >= 96 ? 2 : 1;
        length = Math.min(length, msg.payloadLength() - 2 - Margins.FIELD_OFFSET_BYTES - prefixBytes);
        length = Math.min(4, length / (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8));

        if (length > 2)
            return Bits.getBytes(msg.buffer, start + prefixBytes + 2 *
                    (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8), Margins.ARRAY_ELEMENT_LENGTH_BITS / 8);
        else if (length > 0)
            return Bits.getBytes(msg.buffer, start + prefixBytes + 0 *
                    (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8), Margins.ARRAY_ELEMENT_LENGTH_BITS / 8);
        return 0;
    }

    /**
     * Uses element 3 if present, else element 1 (left mirrors right with two or three values),
     * else element 0. Example: [10, 20, 30] gives a left margin of 20.
     */
    public int marginLeft() {
        int length = msg.payloadLength() - 2 - Margins.FIELD_OFFSET_BYTES;
        int start = msg.payloadIndex() + 2 + Margins.FIELD_OFFSET_BYTES;
        length = PayloadLengthEncoding.decode(msg.buffer, start, length);
        int prefixBytes = length >= 96 ? 2 : 1;
        length = Math.min(length, msg.payloadLength() - 2 - Margins.FIELD_OFFSET_BYTES - prefixBytes);
        length = Math.min(4, length / (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8));

        if (length > 3)
            return Bits.getBytes(msg.buffer, start + prefixBytes + 3 *
                    (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8), Margins.ARRAY_ELEMENT_LENGTH_BITS / 8);
        else if (length > 1)
            return Bits.getBytes(msg.buffer, start + prefixBytes + 1 *
                    (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8), Margins.ARRAY_ELEMENT_LENGTH_BITS / 8);
        else if (length > 0)
            return Bits.getBytes(msg.buffer, start + prefixBytes + 0 *
                    (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8), Margins.ARRAY_ELEMENT_LENGTH_BITS / 8);
        return 0;
    }

    //endregion
    //endregion

    //region Mutators

    public DisplayConfiguration setIdentifier(long value) {
        // All eight bytes are written, so the full 64-bit value is stored.
        Bits.setBytes64(value, msg.buffer, msg.payloadIndex() + 2 +
                Identifier.FIELD_OFFSET_BYTES, Identifier.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public DisplayConfiguration setPhysicalWidth(int value) {
        // The scalar setters write in place inside the fixed block and return this for chaining.
        // None of them resize the payload, so each assumes the buffer already spans its field.
        Bits.setBytes(value, msg.buffer, msg.payloadIndex() + 2 +
                PhysicalWidth.FIELD_OFFSET_BYTES, PhysicalWidth.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public DisplayConfiguration setPhysicalHeight(int value) {
        Bits.setBytes(value, msg.buffer, msg.payloadIndex() + 2 +
                PhysicalHeight.FIELD_OFFSET_BYTES, PhysicalHeight.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public DisplayConfiguration setLeftmost(int value) {
        Bits.setSignedBytes(value, msg.buffer, msg.payloadIndex() + 2 +
                Leftmost.FIELD_OFFSET_BYTES, Leftmost.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public DisplayConfiguration setRightmost(int value) {
        Bits.setSignedBytes(value, msg.buffer, msg.payloadIndex() + 2 +
                Rightmost.FIELD_OFFSET_BYTES, Rightmost.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public DisplayConfiguration setNarrowest(int value) {
        Bits.setSignedBytes(value, msg.buffer, msg.payloadIndex() + 2 +
                Narrowest.FIELD_OFFSET_BYTES, Narrowest.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public DisplayConfiguration setWidest(int value) {
        Bits.setSignedBytes(value, msg.buffer, msg.payloadIndex() + 2 +
                Widest.FIELD_OFFSET_BYTES, Widest.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public DisplayConfiguration setTopmost(int value) {
        Bits.setSignedBytes(value, msg.buffer, msg.payloadIndex() + 2 +
                Topmost.FIELD_OFFSET_BYTES, Topmost.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public DisplayConfiguration setBottommost(int value) {
        Bits.setSignedBytes(value, msg.buffer, msg.payloadIndex() + 2 +
                Bottommost.FIELD_OFFSET_BYTES, Bottommost.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public DisplayConfiguration setShortest(int value) {
        Bits.setSignedBytes(value, msg.buffer, msg.payloadIndex() + 2 +
                Shortest.FIELD_OFFSET_BYTES, Shortest.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public DisplayConfiguration setTallest(int value) {
        Bits.setSignedBytes(value, msg.buffer, msg.payloadIndex() + 2 +
                Tallest.FIELD_OFFSET_BYTES, Tallest.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public DisplayConfiguration setMargins(int [] value) {
        // Construct new payload array if we need to add or remove elements from the array.
        int length = msg.payloadLength() - 2 - Margins.FIELD_OFFSET_BYTES;
        // Absolute position of the margins length prefix.
        int marginsIndex = msg.payloadIndex() + 2 + Margins.FIELD_OFFSET_BYTES;
        int prefixBytes = 1;
        // Decodes the existing array's byte count the same way the getters do, so the old layout
        // is measured consistently.
        int extraBytes = PayloadLengthEncoding.decode(msg.buffer, marginsIndex, length);
        if (extraBytes >= 96) {
            ++prefixBytes;
        }

        // Adjust full array length down to an array length that is retrievable from the prefix.
        extraBytes = Math.min(extraBytes, length - prefixBytes);
        // After this step, `length` counts only the bytes that follow the old array. Example: 9
        // bytes after the margins offset, a one-byte prefix and 6 array bytes leave 2 trailing
        // bytes to preserve.
        length -= prefixBytes + extraBytes;
        // The old element count is used only to decide whether the payload must be rebuilt.
        int oldArrayLength = Math.min(4, extraBytes / (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8));
        int newArrayLength, newArrayBytes = 0;
        if (value != null) {
            // Values beyond the fourth are ignored.
            newArrayLength = Math.min(4, value.length);
        }
        else {
            newArrayLength = 0;
        }

        // Prune length by detecting when trailing array elements can be removed.
        if (newArrayLength == 4 && value[1] == value[3]) {
            // The pruning checks cascade. [5,5,5,5] drops to 3, then 2, then 1, and keeps that one
            // value since 5 is not 0. [1,2,1,2] stops at two values. [1,2,3,2] stops at three
            // because 1 ≠ 3.
            --newArrayLength;
        }
        if (newArrayLength == 3 && value[0] == value[2]) {
            --newArrayLength;
        }
        if (newArrayLength == 2 && value[0] == value[1]) {
            --newArrayLength;
        }
        // Prune length by detecting when a zero-length array is required.
        if (newArrayLength == 1 && value[0] == 0) {
            // A lone zero is stored as an empty array, which the margin getters read back as 0
            // anyway.
            --newArrayLength;
        }

        // Construct the new payload buffer if required (assume a single byte prefix).
        if (newArrayLength != oldArrayLength) {
            // The payload is rebuilt only when the element count changes. Otherwise the old
            // elements are overwritten in place and `newArrayBytes` stays 0.
            newArrayBytes = newArrayLength * (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8);
            // The new layout is the 38 fixed bytes, one prefix byte, the new elements, then the
            // bytes that followed the old array.
            byte [] buffer = new byte[Margins.FIELD_OFFSET_BYTES + 1 + newArrayBytes + length];

            // Copy from the old buffer any values for fields left of the margins array.
            Bits.copyBytes(buffer, 0, msg.buffer, msg.payloadIndex() + 2 + Reserved.FIELD_OFFSET_BYTES,
                    Margins.FIELD_OFFSET_BYTES);

            // Set the prefix length of the margins array (single-byte).
            buffer[Margins.FIELD_OFFSET_BYTES] = Bits.U8(PayloadLengthEncoding.encode(newArrayBytes));

            // Copy all values for fields to the right of the margins array.
            if (length > 0) {
                // Bytes that followed the old array are moved to sit after the new elements, so
                // they survive the resize.
                Bits.copyBytes(buffer, Margins.FIELD_OFFSET_BYTES + 1 + newArrayBytes,
                        msg.buffer, marginsIndex + prefixBytes + extraBytes, length);
            }

            // Replace old buffer with the new one with an allocated margins array.
            msg.setProvisionTestAdditionalPayload(buffer, 0, buffer.length);
        }

        // The margins array follows a single-byte length prefix.
        marginsIndex = msg.payloadIndex() + 2 + Margins.FIELD_OFFSET_BYTES + 1;

        // Writes only the pruned count, so trailing values that the getters can rebuild from the
        // shorthand rules are never stored.
        for (int i = 0; i < newArrayLength; ++i) {
            Bits.setBytes(value[i], msg.buffer, marginsIndex + i *
                    (Margins.ARRAY_ELEMENT_LENGTH_BITS / 8), Margins.ARRAY_ELEMENT_LENGTH_BITS / 8);
        }

        return this;
    }

    /**
     * A null array prunes to zero elements. If elements were stored, the payload shrinks to a bare
     * one-byte prefix.
     */
    public DisplayConfiguration clearMargins() {
        return setMargins(null);
    }

    /**
     * The single value applies to all four sides; 0 stores an empty array.
     */
    public DisplayConfiguration setMargins(int value) {
        return setMargins(new int [] { value });
    }

    public DisplayConfiguration setMargins(int a, int b) {
        return setMargins(new int [] { a, b });
    }

    public DisplayConfiguration setMargins(int a, int b, int c) {
        return setMargins(new int [] { a, b, c });
    }

    /**
     * Order is top, right, bottom, left. For example, (1, 2, 1, 2) is stored as just two values.
     */
    public DisplayConfiguration setMargins(int a, int b, int c, int d) {
        return setMargins(new int [] { a, b, c, d });
    }

    //endregion

    public DisplayConfiguration(DeviceSetting setting) {
        super(setting);
    }

    //region Json

    @Override
    public void fromJSON(JSONObject from, Message.JsonSchema schema) {
        // Base-class fields are applied before this payload's own keys.
        super.fromJSON(from, schema);

        // Margins are set before the fixed fields, so any payload rebuild happens before the
        // remaining setters write into the buffer.
        if (from.has("margins")) {
            JSONArray marginsJson = from.getJSONArray("margins");

            // A null or empty JSON array leaves the stored margins unchanged rather than clearing
            // them.
            if (marginsJson != null && marginsJson.length() > 0) {
                // Only the first four entries are read, each parsed with `Numbers.parseInt`.
                int length = Math.min(4, marginsJson.length());
                int [] margins = new int[length];
                for (int i = 0; i < length; ++i)
                    margins[i] = Numbers.parseInt(marginsJson.get(i));
                setMargins(margins);
            }
        }

        // The identifier may be given as a number or as text; `Identifier.valueOf` handles both.
        if (from.has("identifier")) {
            setIdentifier(Identifier.valueOf(from.get("identifier")));
        }
        // Every remaining key is optional; an absent key keeps the value already in the buffer.
        if (from.has("physicalWidth")) {
            setPhysicalWidth(Numbers.parseInt(from.get("physicalWidth")));
        }
        if (from.has("physicalHeight")) {
            setPhysicalHeight(Numbers.parseInt(from.get("physicalHeight")));
        }
        if (from.has("leftmost")) {
            setLeftmost(Numbers.parseInt(from.get("leftmost")));
        }
        if (from.has("rightmost")) {
            setRightmost(Numbers.parseInt(from.get("rightmost")));
        }
        if (from.has("narrowest")) {
            setNarrowest(Numbers.parseInt(from.get("narrowest")));
        }
        if (from.has("widest")) {
            setWidest(Numbers.parseInt(from.get("widest")));
        }
        if (from.has("topmost")) {
            setTopmost(Numbers.parseInt(from.get("topmost")));
        }
        if (from.has("bottommost")) {
            setBottommost(Numbers.parseInt(from.get("bottommost")));
        }
        if (from.has("shortest")) {
            setShortest(Numbers.parseInt(from.get("shortest")));
        }
        if (from.has("tallest")) {
            setTallest(Numbers.parseInt(from.get("tallest")));
        }
    }

    @Override
    public void toJSON(JSONObject to, Message.JsonSchema schema) {
        super.toJSON(to, schema);
        long val = identifier();
        // Identifiers that compare at most 0xFFFFFFFFFFFF are annotated both through
        // `Identifiers.format` and as an EUI string. Larger values are annotated as hexadecimal.
        if (val <= 0xFFFFFFFFFFFFL) {
            EUI eui = new EUI(val);
            to.put("identifier", val,
                    String.format(Locale.ROOT, "%s %s", Identifiers.format(eui), eui.toString()));
        } else {
            to.put("identifier", val,
                    String.format(Locale.ROOT, "0x%x", val));
        }
        // Stores the raw value with readable text alongside. Units are tenths of a millimetre, so
        // 1234 is shown as "123.4 mm".
        int value = physicalWidth();
        to.put("physicalWidth", value,
                String.format(Locale.ROOT, "%1.1f mm", value / 10.0));
        value = physicalHeight();
        to.put("physicalHeight", value,
                String.format(Locale.ROOT, "%1.1f mm", value / 10.0));
        value = leftmost();
        to.put("leftmost", value,
                String.format(Locale.ROOT, "%1.1f mm", value / 10.0));
        value = rightmost();
        to.put("rightmost", value,
                String.format(Locale.ROOT, "%1.1f mm", value / 10.0));
        value = narrowest();
        to.put("narrowest", value,
                String.format(Locale.ROOT, "%1.1f mm", value / 10.0));
        value = widest();
        to.put("widest", value,
                String.format(Locale.ROOT, "%1.1f mm", value / 10.0));
        value = topmost();
        to.put("topmost", value,
                String.format(Locale.ROOT, "%1.1f mm", value / 10.0));
        value = bottommost();
        to.put("bottommost", value,
                String.format(Locale.ROOT, "%1.1f mm", value / 10.0));
        value = shortest();
        to.put("shortest", value,
                String.format(Locale.ROOT, "%1.1f mm", value / 10.0));
        value = tallest();
        to.put("tallest", value,
                String.format(Locale.ROOT, "%1.1f mm", value / 10.0));

        // The margins key is left out when no array is stored.
        int [] margins = margins();
        if (margins != null) {
            to.put("margins", margins);
        }
    }

    //endregion

    //region Utilities

    /**
     * Initializes the message with default values derived from the device's physical size.
     * @return Fluency.
     */
    public DisplayConfiguration setDeviceInformation(DeviceInformation deviceInformation) {
        // The model info is used only for its name check below.
        KappBoardModelInfo modelInfo = deviceInformation.modelInfo();

        // The device identifier goes through the same conversion as JSON input.
        setIdentifier(Identifier.valueOf(deviceInformation.identifier()));

        int physicalWidth = deviceInformation.physicalWidth();
        int physicalHeight = deviceInformation.physicalHeight();

        setPhysicalWidth(physicalWidth);
        setPhysicalHeight(physicalHeight);

        // Only this model name can take the wider right bound, and only on firmware at or above
        // the compared version.
        if (modelInfo.name.contentEquals("kappIQ")) {
            if (deviceInformation.firmwareVersion() < 0x02010100) {
                // Bounds cover exactly the physical display. Narrowest and widest both equal the
                // width, shortest and tallest both equal the height, and margins are removed.
                setLeftmost(0);
                setTopmost(0);
                setRightmost(physicalWidth);
                setBottommost(physicalHeight);

                setNarrowest(physicalWidth);
                setWidest(physicalWidth);
                setShortest(physicalHeight);
                setTallest(physicalHeight);

                clearMargins();
            } else {
                // Later firmware extends the right bound to four display widths.
                setLeftmost(0);
                setTopmost(0);
                // Example: a physical width of 1000 gives a rightmost bound of 4000.
                setRightmost(physicalWidth * 4);
                setBottommost(physicalHeight);

                setNarrowest(physicalWidth);
                setWidest(physicalWidth);
                setShortest(physicalHeight);
                setTallest(physicalHeight);

                clearMargins();
            }
        } else {
            // Every other model gets the same defaults as the earlier firmware branch above.
            setLeftmost(0);
            setTopmost(0);
            setRightmost(physicalWidth);
            setBottommost(physicalHeight);

            setNarrowest(physicalWidth);
            setWidest(physicalWidth);
            setShortest(physicalHeight);
            setTallest(physicalHeight);

            clearMargins();
        }

        return this;
    }

    /**
     * Evaluates a viewport against this display configuration and optionally provides a constrained viewport.
     * <p>
     * An exception is thrown if this configuration includes invalid attributes (checked before constraints are evaluated).
     * <p>
     * Without a constrained viewport, an exception is thrown when the source viewport violates a constraint.
     *
     * @param source      The viewport to evaluate. If null, the constrained viewport is set to the physical size.
     * @param left        Preferred left bound, used with the left margin.
     * @param top         Preferred top bound, used with the top margin.
     * @param right       Preferred right bound, used with the right margin.
     * @param bottom      Preferred bottom bound, used with the bottom margin.
     * @param constrained Receives the source viewport adjusted to satisfy the constraints. May be null.
     * @return True if the source viewport satisfies all constraints, else false.
     */
    public boolean constrain(Viewport source, int left, int top, int right, int bottom,
                             Viewport constrained) {
        // `validate` throws `IllegalStateException` for a broken configuration, so such errors
        // leave `constrain` as that exception.
        if (!validate()) {
            if (source != null && constrained != null) {
                constrained.setLeft(source.left());
                constrained.setRight(source.right());
                constrained.setTop(source.top());
                constrained.setBottom(source.bottom());
            }
            return false;
        }

        // Without a source viewport, the constrained viewport covers the physical display.
        if (source == null) {
            // Returns false even though nothing was violated, so callers cannot read false as
            // "source broke a rule" in this case.
            if (constrained != null) {
                constrained.setLeft(0);
                constrained.setTop(0);
                constrained.setRight(physicalWidth());
                constrained.setBottom(physicalHeight());
            }
            return false;
        }

        // Bounds and size limits of this configuration.
        int vl = leftmost();
        int vr = rightmost();
        int vt = topmost();
        int vb = bottommost();

        int nr = narrowest();
        int nw = widest();
        int nh = shortest();
        int nt = tallest();

        // Read through the shorthand getters, so a single stored margin applies to all four sides.
        int vml = marginLeft();
        int vmr = marginRight();
        int vmt = marginTop();
        int vmb = marginBottom();

        // Preferred bounds, replaced when smaller than the narrowest width or shortest height.
        int wl = left, wr = right, wt = top, wb = bottom;

        // A preferred span narrower than `nr` is widened to exactly `nr`, centred on the same
        // midpoint. Example: left 100, right 200, nr 300 gives 0..300.
        if ((right - left) < nr) {
            wl = (right + left - nr) / 2;
            wr = (right + left + nr) / 2;
        }
        // Unlike the width test's strict `<`, this test uses `<=`. A preferred height exactly
        // equal to `nh` is recomputed around its midpoint, which keeps the same span up to integer
        // rounding.
        if ((bottom - top) <= nh) {
            wt = (bottom + top - nh) / 2;
            wb = (bottom + top + nh) / 2;
        }

        // A non-zero margin lets the viewport extend only that far past the preferred edge.
        // Example: vl 0, wl 500, left margin 100 tightens vl to 400. A zero margin leaves the
        // configured bound as is.
        if (vml != 0) vl = Math.max(vl, wl - vml);
        if (vmr != 0) vr = Math.min(vr, wr + vmr);
        if (vmt != 0) vt = Math.max(vt, wt - vmt);
        if (vmb != 0) vb = Math.min(vb, wb + vmb);

        boolean valid = true;

        // Each edge check clamps into `constrained` when one is given, or throws on the first
        // violation when it is not. A passing edge is copied across unchanged.
        if (source.left() < vl) {
            if (constrained == null) {
                throw new IllegalStateException(String.format(Locale.ROOT,
                        "Failed constraint: left=%d >= V_L=%d.", source.left(), vl));
            }
            constrained.setLeft(vl);
            valid = false;
        } else if (constrained != null) {
            constrained.setLeft(source.left());
        }

        if (source.right() > vr) {
            if (constrained == null) {
                throw new IllegalStateException(String.format(Locale.ROOT,
                        "Failed constraint: right=%d <= V_R=%d.", source.right(), vr));
            }
            constrained.setRight(vr);
            valid = false;
        } else if (constrained != null) {
            constrained.setRight(source.right());
        }

        // Width is measured after the left and right clamps when a `constrained` viewport exists.
        int width = constrained != null ? constrained.right() - constrained.left() :
                source.right() - source.left();

        // Grows rightward if room remains, else moves left. Example: vr 2000, nr 1000, and a
        // source of 1500..2500 is clamped to 1500..2000 (width 500). Since 2500 > vr, left becomes
        // 1000, giving 1000..2000.
        if (width < nr) {
            if (constrained == null) {
                throw new IllegalStateException(String.format(Locale.ROOT,
                        "Failed constraint: width=%d >= narrowest=%d.", width, nr));
            }
            int right2 = constrained.left() + nr;
            if (right2 <= vr) {
                constrained.setRight(right2);
            } else {
                constrained.setLeft(constrained.right() - nr);
            }
            valid = false;
        }

        // Tested against the same width as the narrowest check, not the width after that
        // adjustment. An oversized width is cut back by moving right, or left if right would pass
        // vr.
        if (width > nw) {
            if (constrained == null) {
                throw new IllegalStateException(String.format(Locale.ROOT,
                        "Failed constraint: widt=%d <= widest=%d.", width, nw));
            }
            int right2 = constrained.left() + nw;
            if (right2 <= vr) {
                constrained.setRight(right2);
            } else {
                constrained.setLeft(constrained.right() - nw);
            }
            valid = false;
        }

        // The vertical checks mirror the horizontal ones, using top, bottom, shortest and tallest.
        if (source.top() < vt) {
            if (constrained == null) {
                throw new IllegalStateException(String.format(Locale.ROOT,
                        "Failed constraint: top=%d >= V_T=%d.", source.top(), vt));
            }
            constrained.setTop(vt);
            valid = false;
        } else if (constrained != null) {
            constrained.setTop(source.top());
        }

        if (source.bottom() > vb) {
            if (constrained == null) {
                throw new IllegalStateException(String.format(Locale.ROOT,
                        "Failed constraint: bottom=%d <= V_B=%d.", source.bottom(), vb));
            }
            constrained.setBottom(vb);
            valid = false;
        } else if (constrained != null) {
            constrained.setBottom(source.bottom());
        }

        // Height is measured after the top and bottom clamps, as with width.
        int height = constrained != null ? constrained.bottom() - constrained.top() :
                source.bottom() - source.top();

        if (height < nh) {
            if (constrained == null) {
                throw new IllegalStateException(String.format(Locale.ROOT,
                        "Failed constraint: height=%d >= shortest=%d.", height, nh));
            }
            int bottom2 = constrained.top() + nh;
            if (bottom2 <= vb) {
                constrained.setBottom(bottom2);
            } else {
                constrained.setTop(constrained.bottom() - nh);
            }
            valid = false;
        }

        if (height > nt) {
            if (constrained == null) {
                throw new IllegalStateException(String.format(Locale.ROOT,
                        "Failed constraint: height=%d <= tallest=%d.", height, nt));
            }
            int bottom2 = constrained.top() + nt;
            if (bottom2 <= vb) {
                constrained.setBottom(bottom2);
            } else {
                constrained.setTop(constrained.bottom() - nt);
            }
            valid = false;
        }

        // Returns false if any adjustment was made. Without a `constrained` viewport, reaching
        // this line means every check passed.
        return valid;
    }

    /**
     * Verifies that data contained within this message doesn't violate certain invariants.
     * If invalid data are found, an IllegalStateException is thrown.
     *
     * @return TRUE if all data are valid. Will not return otherwise; an exception will be thrown.
     */
    public boolean validate() {
        // Zero is what `Identifier.valueOf` returns for null, so a missing identifier fails here.
        if (identifier() == 0) {
            throw new IllegalStateException("Failed constraint: identifier != 0.");
        }

        int physicalWidth = physicalWidth();
        int physicalHeight = physicalHeight();

        if (physicalWidth <= 0) {
            throw new IllegalStateException(String.format(Locale.ROOT,
                    "Failed constraint: physicalWidth=%d > 0.", physicalWidth));
        }
        if (physicalHeight <= 0) {
            throw new IllegalStateException(String.format(Locale.ROOT,
                    "Failed constraint: physicalHeight=%d > 0.", physicalHeight));
        }

        int vl = leftmost();
        int vt = topmost();
        int vr = rightmost();
        int vb = bottommost();

        // Strict inequality, so zero-width or zero-height bounds are rejected.
        if (vl >= vr) {
            throw new IllegalStateException(String.format(Locale.ROOT,
                    "Failed constraint: leftmost=%d < rightmost=%d.", vl, vr));
        }
        if (vt >= vb) {
            throw new IllegalStateException(String.format(Locale.ROOT,
                    "Failed constraint: topmost=%d < bottommost=%d.", vt, vb));
        }

        int nr = narrowest();
        int nw = widest();
        if (nr <= 0) {
            throw new IllegalStateException(String.format(Locale.ROOT,
                    "Failed constraint: narrowest=%d > 0.", nr));
        }
        // Enforces narrowest ≤ physicalWidth ≤ widest. Example: width 1000 passes with narrowest
        // 800 and widest 4000, but fails with widest 900.
        if (nr > physicalWidth) {
            throw new IllegalStateException(String.format(Locale.ROOT,
                    "Failed constraint: narrowest=%d <= physicalWidth=%d.", nr, physicalWidth));
        }
        if (nw < physicalWidth) {
            throw new IllegalStateException(String.format(Locale.ROOT,
                    "Failed constraint: widest=%d >= physicalWidth=%d.", nw, physicalWidth));
        }

        // Heights follow the same chain: 0 < shortest ≤ physicalHeight ≤ tallest.
        int nh = shortest();
        int nt = tallest();
        if (nh <= 0) {
            throw new IllegalStateException(String.format(Locale.ROOT,
                    "Failed constraint: shortest=%d > 0.", nh));
        }
        if (nh > physicalHeight) {
            throw new IllegalStateException(String.format(Locale.ROOT,
                    "Failed cosntraint: shortest=%d <= physicalHeight=%d.", nh, physicalHeight));
        }
        if (nt < physicalHeight) {
            throw new IllegalStateException(String.format(Locale.ROOT,
                    "Failed constraint: tallest=%d >= physicalHeight=%d.", nt, physicalHeight));
        }

        // This is the only return; every failure above throws instead, so false is never returned.
        return true;
    }

    //endregion
}
