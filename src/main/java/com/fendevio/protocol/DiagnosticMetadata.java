/*
 * Reads and writes the diagnostic-metadata message, whose fields sit at fixed positions in the
 * inherited message buffer and are located from payloadIndex(). Byte 0 packs the source and
 * verbosity bit fields. A response continues with a 3-byte length and two 8-byte values, oldest
 * and newest. The nested constant classes hold each field's bit position or byte offset and width,
 * which every getter and setter reads. toJSON and fromJSON move the fields to and from JSON for
 * the WIRELESS_PROTOCOL_L0 schema only, choosing which fields to include from delivery().
 */
package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.Dates;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.util.Locale;

/**
 * A request carries only the single source/verbosity byte; the response carries the full 20-byte
 * layout.
 */
@RequestPayload(length = 1)
@ResponsePayload(length = DiagnosticMetadata.PAYLOAD_LENGTH_BYTES)
public class DiagnosticMetadata extends Message {

    /**
     * 1 byte of source/verbosity, plus 3 bytes of length, plus 8 bytes of oldest, plus 8 bytes of
     * newest gives 20.
     */
    public static final int PAYLOAD_LENGTH_BYTES = 20;

    public DiagnosticMetadata(int delivery) {
        super(MessageType.DIAGNOSTIC_METADATA, delivery);
    }

    public DiagnosticMetadata(int type, int delivery) {
        super(type, delivery);
    }

    /**
     * Builds the message over existing bytes, so the accessors below read the payload found at
     * offset in buffer.
     */
    public DiagnosticMetadata(byte[] buffer, int offset, int indexAfterLength) {
        super(buffer, offset, indexAfterLength);
    }

    public int source() {
        // Extracts the source bits from the first payload byte, using DiagnosticSource's MSB index
        // 7 and width 5.
        return Bits.getBits(Bits.I8(buffer[payloadIndex()]), DiagnosticSource.FIELD_MSB_INDEX,
                DiagnosticSource.FIELD_LENGTH_BITS);
    }

    public DiagnosticMetadata setSource(int source) {
        int index = payloadIndex();
        // Reads the whole byte first so that setBits replaces only the source bits and the
        // verbosity bits stored in the same byte survive.
        int value = Bits.I8(buffer[index]);
        value = Bits.setBits(value, source, DiagnosticSource.FIELD_MSB_INDEX, DiagnosticSource.FIELD_LENGTH_BITS);
        buffer[index] = Bits.U8(value);
        return this;
    }

    public int verbosity() {
        // Extracts the verbosity bits from the same first payload byte, using MSB index 2 and
        // width 3.
        return Bits.getBits(Bits.I8(buffer[payloadIndex()]),
                DiagnosticVerbosity.FIELD_MSB_INDEX, DiagnosticVerbosity.FIELD_LENGTH_BITS);
    }

    public DiagnosticMetadata setVerbosity(int verbosity) {
        int index = payloadIndex();
        // Read-modify-write as in setSource, so the source bits are kept.
        int value = Bits.I8(buffer[index]);
        value = Bits.setBits(value, verbosity,
                DiagnosticVerbosity.FIELD_MSB_INDEX, DiagnosticVerbosity.FIELD_LENGTH_BITS);
        buffer[index] = Bits.U8(value);
        return this;
    }

    public int length() {
        // The length spans payload bytes 1 to 3: a 24-bit width divided by 8 gives 3 bytes.
        return Bits.getBytes(buffer, payloadIndex() + Length.FIELD_OFFSET_BYTES, Length.FIELD_LENGTH_BITS / 8);
    }

    public DiagnosticMetadata setLength(int length) {
        Bits.setBytes(length, buffer, payloadIndex() + Length.FIELD_OFFSET_BYTES, Length.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public long oldest() {
        // Bytes 4 to 11 of the payload; the value is shown in JSON through Dates.toString.
        return Bits.getBytes64(buffer, payloadIndex() + Oldest.FIELD_OFFSET_BYTES, Oldest.FIELD_LENGTH_BITS / 8);
    }

    public DiagnosticMetadata setOldest(long oldest) {
        Bits.setBytes64(oldest, buffer, payloadIndex() + Oldest.FIELD_OFFSET_BYTES, Oldest.FIELD_LENGTH_BITS / 8);
        return this;
    }

    public long newest() {
        // Bytes 12 to 19, the last eight bytes of the 20-byte response.
        return Bits.getBytes64(buffer, payloadIndex() + Newest.FIELD_OFFSET_BYTES, Newest.FIELD_LENGTH_BITS / 8);
    }

    public DiagnosticMetadata setNewest(long newest) {
        Bits.setBytes64(newest, buffer, payloadIndex() + Newest.FIELD_OFFSET_BYTES, Newest.FIELD_LENGTH_BITS / 8);
        return this;
    }

    @Override
    protected JSONObject toJSON(JSONObject json, JsonSchema schema) {
        // Any other schema returns null; a delivery that is neither REQUEST nor RESPONSE returns
        // the JSON unchanged.
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            if (delivery() == REQUEST) {
                json.put("source", source(), DiagnosticSource.toString(source()));
                json.put("verbosity", verbosity(), DiagnosticVerbosity.toString(verbosity()));
            } else if (delivery() == RESPONSE) {
                json.put("source", source(), DiagnosticSource.toString(source()));
                json.put("verbosity", verbosity(), DiagnosticVerbosity.toString(verbosity()));
                json.put("length", length());
                // Each timestamp is stored as its raw number, with a Dates.toString rendering
                // beside it.
                json.put("oldest", oldest(), Dates.toString(oldest()));
                json.put("newest", newest(), Dates.toString(newest()));
            }
            return json;
        }
        // Null tells the caller that this class has no representation for the given schema.
        return null;
    }

    @Override
    protected Message fromJSON(JSONObject json, JsonSchema schema) {
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            if (delivery() == REQUEST) {
                // Keys that are absent leave the existing buffer bits as they were, so a partial
                // JSON object updates only the fields it names.
                if (json.has("source")) {
                    setSource(Numbers.parseInt(json.get("source")));
                }
                if (json.has("verbosity")) {
                    setVerbosity(Numbers.parseInt(json.get("verbosity")));
                }
            } else if (delivery() == RESPONSE) {
                if (json.has("source")) {
                    setSource(Numbers.parseInt(json.get("source")));
                }
                if (json.has("verbosity")) {
                    setVerbosity(Numbers.parseInt(json.get("verbosity")));
                }
                if (json.has("length")) {
                    setLength(Numbers.parseInt(json.get("length")));
                }
                if (json.has("oldest")) {
                    // Timestamps are read back through Dates.parse, the counterpart of the
                    // Dates.toString used in toJSON.
                    setOldest(Dates.parse(json.get("oldest")));
                }
                if (json.has("newest")) {
                    setNewest(Dates.parse(json.get("newest")));
                }
            }
            return this;
        }
        return null;
    }

    public static class DiagnosticSource {

        /**
         * Together with the verbosity field's three bits, these five bits account for all eight
         * bits of payload byte 0.
         */
        public static final int FIELD_MSB_INDEX = 7;
        public static final int FIELD_LENGTH_BITS = 5;

        public static final int GENERAL_SYSTEM_LOG = 1;
        public static final int GENERAL_CRASH_LOG = 2;

        public static final int[] ALL = {
                GENERAL_SYSTEM_LOG,
                GENERAL_CRASH_LOG
        };

        public static String toString(int source) {
            switch (source) {
                case GENERAL_SYSTEM_LOG:
                    return "GENERAL_SYSTEM_LOG";
                case GENERAL_CRASH_LOG:
                    return "GENERAL_CRASH_LOG";
                default:
                    // A value with no name is shown in hex; for example, 3 gives "Unknown source
                    // (0x3)".
                    return String.format(Locale.ROOT, "Unknown source (0x%x)", source);
            }
        }
    }

    public static class DiagnosticVerbosity {

        public static final int FIELD_MSB_INDEX = 2;
        public static final int FIELD_LENGTH_BITS = 3;

        public static final int DEBUG = 0x1;
        public static final int WARN = 0x2;
        public static final int SEVERE = 0x4;

        public static final int[] ALL = {
                DEBUG,
                WARN,
                SEVERE
        };

        public static String toString(int verbosity) {
            // Treats the value as a set of flags and lists them from most to least severe; for
            // example, 5 gives "SEVERE|DEBUG" and 0 gives "QUIET".
            StringBuffer sb = new StringBuffer();
            if ((verbosity & SEVERE) != 0) {
                sb.append("SEVERE");
            }
            if ((verbosity & WARN) != 0) {
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append("WARN");
            }
            if ((verbosity & DEBUG) != 0) {
                if (sb.length() > 0) {
                    sb.append('|');
                }
                sb.append("DEBUG");
            }
            if (sb.length() == 0) {
                sb.append("QUIET");
            }
            return sb.toString();
        }
    }

    public static class Length {

        public static final int FIELD_OFFSET_BYTES = 1;
        public static final int FIELD_LENGTH_BITS = 24;
        /**
         * (1 << 24) - 1 = 16777215, the largest count that fits the 3-byte length field.
         */
        public static final int MAX_VALUE = (1 << FIELD_LENGTH_BITS) - 1;
    }

    public static class Oldest {

        /**
         * Follows the source/verbosity byte and the 3-byte length: 1 + 3 = 4.
         */
        public static final int FIELD_OFFSET_BYTES = 4;
        public static final int FIELD_LENGTH_BITS = 64;
    }

    public static class Newest {

        /**
         * Follows oldest: 4 + 8 = 12.
         */
        public static final int FIELD_OFFSET_BYTES = 12;
        public static final int FIELD_LENGTH_BITS = 64;
    }
}
