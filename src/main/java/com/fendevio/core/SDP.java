/*
 * Decodes Bluetooth SDP data elements from a byte buffer into JSON values, and reshapes a service
 * record's attribute list into a named JSONObject. parseDataElement reads one header byte and
 * splits it into a 5-bit type and a 3-bit size descriptor. It returns the bytes consumed, returns
 * -1 when the buffer is too short, or throws IllegalArgumentException for an undefined descriptor;
 * sequences and alternatives recurse through the parseDataElements overloads. parse expects a
 * sequence of alternating attribute IDs and values, names each ID, and routes
 * ProtocolDescriptorList through parseProtocolDescriptorList, which maps protocol UUIDs to short
 * keys.
 */
package com.fendevio.core;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public class SDP
{
    /**
     * Type codes carried in the upper five bits of a data element header; parseDataElement accepts
     * 0 to 8 and throws for any other code (9 to 31).
     */
    public static final class DataElementTypeDescriptor {
        public static final int NIL = 0;
        public static final int UINT = 1;
        public static final int SINT = 2;
        public static final int UUID = 3;
        public static final int STRING = 4;
        public static final int BOOL = 5;
        public static final int DATSEQ = 6;
        public static final int DATALT = 7;
        public static final int URL = 8;

        /**
         * Returns the constant's name; for an unlisted code it returns a hex fallback, e.g. 12
         * gives UNKNOWN_DATA_ELEMENT_TYPE_0x0000000c, so any int can be named.
         */
        public static String toString(int dataElementType) {
            switch (dataElementType) {
                case DataElementTypeDescriptor.NIL:
                    return "NIL";

                case DataElementTypeDescriptor.UINT:
                    return "UINT";

                case DataElementTypeDescriptor.SINT:
                    return "SINT";

                case DataElementTypeDescriptor.UUID:
                    return "UUID";

                case DataElementTypeDescriptor.STRING:
                    return "STRING";

                case DataElementTypeDescriptor.BOOL:
                    return "BOOL";

                case DataElementTypeDescriptor.DATSEQ:
                    return "DATSEQ";

                case DataElementTypeDescriptor.DATALT:
                    return "DATALT";

                case DataElementTypeDescriptor.URL:
                    return "URL";

                default:
                    return String.format(Locale.ROOT, "UNKNOWN_DATA_ELEMENT_TYPE_0x%08x", dataElementType);
            }
        }
    }

    /**
     * Size codes from the lower three bits of the header. Codes 0 to 4 mean a fixed payload of 1,
     * 2, 4, 8 or 16 bytes, while 5 to 7 mean the payload length is read from the next 1, 2 or 4
     * bytes. Which codes are legal depends on the type, as checked in parseDataElement.
     */
    public static final class DataElementSizeDescriptor {
        public static final int ONE_BYTE = 0;
        public static final int TWO_BYTES = 1;
        public static final int FOUR_BYTES = 2;
        public static final int EIGHT_BYTES = 3;
        public static final int SIXTEEN_BYTES = 4;
        public static final int SIZE_IN_NEXT_1_BYTE = 5;
        public static final int SIZE_IN_NEXT_2_BYTES = 6;
        public static final int SIZE_IN_NEXT_4_BYTES = 7;

        /**
         * Same naming scheme as the type names, with an UNKNOWN_DATA_ELEMENT_SIZE_0x... fallback
         * for values outside 0 to 7.
         */
        public static String toString(int dataElementSize) {
            switch (dataElementSize) {
                case DataElementSizeDescriptor.ONE_BYTE:
                    return "ONE_BYTE";

                case DataElementSizeDescriptor.TWO_BYTES:
                    return "TWO_BYTES";

                case DataElementSizeDescriptor.FOUR_BYTES:
                    return "FOUR_BYTES";

                case DataElementSizeDescriptor.EIGHT_BYTES:
                    return "EIGHT_BYTES";

                case DataElementSizeDescriptor.SIXTEEN_BYTES:
                    return "SIXTEEN_BYTES";

                case DataElementSizeDescriptor.SIZE_IN_NEXT_1_BYTE:
                    return "SIZE_IN_NEXT_1_BYTE";

                case DataElementSizeDescriptor.SIZE_IN_NEXT_2_BYTES:
                    return "SIZE_IN_NEXT_2_BYTES";

                case DataElementSizeDescriptor.SIZE_IN_NEXT_4_BYTES:
                    return "SIZE_IN_NEXT_4_BYTES";

                default:
                    return String.format(Locale.ROOT, "UNKNOWN_DATA_ELEMENT_SIZE_0x%08x", dataElementSize);
            }
        }
    }

    /**
     * Attribute IDs that parse turns into the keys of its result object.
     */
    public static final class UniversalAttributeDefinitions {
        /**
         * Localizable attributes are addressed as BaseID plus an offset.
         */
        public static final class LocalizableAttributes {
            public static final int BaseID = 0x0100;

            public static final int ServiceNameOffset = 0x00;
            public static final int ServiceDescriptionOffset = 0x01;
            public static final int ProviderNameOffset = 0x02;
        }

        public static final int ServiceRecordHandle = 0x0000;
        public static final int ServiceClassIDList = 0x0001;
        public static final int ServiceRecordState = 0x0002;
        public static final int ServiceID = 0x0003;
        public static final int ProtocolDescriptorList = 0x0004;
        public static final int BrowseGroupList = 0x0005;
        public static final int LanguageBaseAttributeIDList = 0x0006;
        public static final int ServiceInfoTimeToLive = 0x0007;
        public static final int ServiceAvailability = 0x0008;
        public static final int BluteoothProfileDescriptorList = 0x0009;
        public static final int DescriptionURL = 0x000A;
        public static final int ClientExecutableURL = 0x000B;
        public static final int IconURL = 0x000C;

        /**
         * 0x0100 + 0x00 = 0x0100; likewise ServiceDescription is 0x0101 and ProviderName 0x0102.
         */
        public static final int ServiceName = LocalizableAttributes.BaseID + LocalizableAttributes.ServiceNameOffset;
        public static final int ServiceDescription = LocalizableAttributes.BaseID + LocalizableAttributes.ServiceDescriptionOffset;
        public static final int ProviderName = LocalizableAttributes.BaseID + LocalizableAttributes.ProviderNameOffset;

        /**
         * parse uses this string as the result key, so an ID without a case here is still stored,
         * under a key such as UNKNOWN_SERVICE_ATTRIBUTE_0x00000200 for 0x0200. Renaming a case
         * changes the keys that callers read.
         */
        public static String toString(int attributeID) {
            switch (attributeID) {
                case UniversalAttributeDefinitions.ServiceRecordHandle:
                    return "ServiceRecordHandle";

                case UniversalAttributeDefinitions.ServiceClassIDList:
                    return "ServiceClassIDList";

                case UniversalAttributeDefinitions.ServiceRecordState:
                    return "ServiceRecordState";

                case UniversalAttributeDefinitions.ServiceID:
                    return "ServiceID";

                case UniversalAttributeDefinitions.ProtocolDescriptorList:
                    return "ProtocolDescriptorList";

                case UniversalAttributeDefinitions.BrowseGroupList:
                    return "BrowseGroupList";

                case UniversalAttributeDefinitions.LanguageBaseAttributeIDList:
                    return "LanguageBaseAttributeIDList";

                case UniversalAttributeDefinitions.ServiceInfoTimeToLive:
                    return "ServiceInfoTimeToLive";

                case UniversalAttributeDefinitions.ServiceAvailability:
                    return "ServiceAvailability";

                case UniversalAttributeDefinitions.BluteoothProfileDescriptorList:
                    return "BluteoothProfileDescriptorList";

                case UniversalAttributeDefinitions.DescriptionURL:
                    return "DescriptionURL";

                case UniversalAttributeDefinitions.ClientExecutableURL:
                    return "ClientExecutableURL";

                case UniversalAttributeDefinitions.IconURL:
                    return "IconURL";

                case UniversalAttributeDefinitions.ServiceName:
                    return "ServiceName";

                case UniversalAttributeDefinitions.ServiceDescription:
                    return "ServiceDescription";

                case UniversalAttributeDefinitions.ProviderName:
                    return "ProviderName";

                default:
                    return String.format(Locale.ROOT, "UNKNOWN_SERVICE_ATTRIBUTE_0x%08x", attributeID);
            }
        }
    }

    /**
     * Example: flatten(0x0100) builds a most significant half of 0x0000010000001000, giving
     * 00000100-0000-1000-8000-00805f9b34fb. The value fills the top 32 bits, so 4-byte UUIDs from
     * parseDataElement fit as well.
     */
    public static UUID flatten(int value) {
        // Places the short value into the Bluetooth base UUID 0000xxxx-0000-1000-8000-00805f9b34fb
        return new UUID(((long) value << 32) | 0x1000L, 0x800000805f9b34fbL);
    }

    /**
     * Protocol and browse-group UUIDs already expanded by flatten, so parseProtocolDescription can
     * compare them with UUID.equals against strings decoded by parseDataElement.
     */
    public static final class UUIDs {
        public static final UUID PublicBrowseRoot = flatten(0x1002);
        public static final UUID L2CAP = flatten(0x0100);
        public static final UUID RFCOMM = flatten(0x0003);
        public static final UUID SDP = flatten(0x0001);
        public static final UUID ATT = flatten(0x0007);
        public static final UUID OBEX = flatten(0x0008);
        public static final UUID BNEP = flatten(0x000f);
        public static final UUID AVCTP = flatten(0x0017);
        public static final UUID AVDTP = flatten(0x0019);
        public static final UUID HIDP = flatten(0x0011);
    }

    /**
     * Parses the whole array as one attribute list; returns null when the first element is not a
     * complete sequence.
     */
    public static JSONObject parse(byte [] buffer) {
        return parse(buffer, 0, buffer.length);
    }

    /**
     * The first element at offset must be a DATSEQ; any bytes after it within length are not read.
     */
    public static JSONObject parse(byte [] buffer, int offset, int length) {
        OutputParameter<Object> data = new OutputParameter<Object>();

        if (
            (parseDataElement(buffer, offset, length, data) < 0) ||
            !(data.value instanceof JSONArray)
        ) {
            // Failed to parse any valid data element when one was required
            // or we found a data element but didn't find a sequence of
            // attribute IDs and values when it was required.
            return null;
        }

        JSONArray attributes = (JSONArray)data.value;
        JSONObject result = new JSONObject();

        // Walks ID/value pairs, with index i as the attribute ID and i + 1 as its value. Stopping
        // at length() - 1 drops a trailing ID that has no value, e.g. 5 entries yield two pairs.
        for (int i = 0; i < attributes.length() - 1; i += 2) {
            int id = attributes.getInt(i);

            // Every attribute except ProtocolDescriptorList is stored as decoded, under the name
            // from UniversalAttributeDefinitions.toString.
            if (id != UniversalAttributeDefinitions.ProtocolDescriptorList) {
                result.put(UniversalAttributeDefinitions.toString(id), attributes.get(i + 1));
            } else {
                Object v = attributes.get(i + 1);

                // A DATALT value decodes to a JSONObject with keys _0, _1, ..., and only the first
                // alternative is used. A value of any other shape leaves ProtocolDescriptorList
                // out of the result.
                if (v instanceof JSONObject) {
                    JSONObject _v = (JSONObject)v;

                    if (_v.has("_0")) {
                        v = _v.get("_0");

                        if (v instanceof JSONArray) {
                            result.put(
                                "ProtocolDescriptorList", parseProtocolDescriptorList((JSONArray)v)
                            );
                        }
                    }
                } else if (v instanceof JSONArray) {
                    result.put(
                        "ProtocolDescriptorList", parseProtocolDescriptorList((JSONArray)v)
                    );
                }
            }
        }

        return result;
    }

    /**
     * Convenience form for a single element at the start of buffer. Null means the buffer was too
     * short for it; undefined descriptors still throw.
     */
    public static Object parseDataElement(byte [] buffer) {
        OutputParameter<Object> data = new OutputParameter<Object>();

        return (parseDataElement(buffer, 0, buffer.length, data) > 0 ? data.value : null);
    }

    /**
     * Returns the bytes consumed from offset, header included, and stores the decoded value in
     * dataParam.value. It returns -1 without a value when length is smaller than the element
     * needs. length is the space left from offset, so recursive calls pass only the remainder of
     * their enclosing sequence.
     */
    public static int parseDataElement(byte [] buffer, int offset, int length, OutputParameter<Object> dataParam) {
        int dataElementHeader = Bits.I8(buffer[offset]);
        // Example: header 0x35 gives type 0x35 >> 3 = 6 (DATSEQ) and size 0x35 & 7 = 5
        // (SIZE_IN_NEXT_1_BYTE).
        int dataElementType = (dataElementHeader >> 3) & 31;
        int dataElementSize = (dataElementHeader >> 0) & 7;

        switch (dataElementType) {
            // NIL carries no payload, so only the header byte is consumed, whatever its size bits
            // say.
            case DataElementTypeDescriptor.NIL:
                dataParam.value = JSONObject.NULL;

                return 1;

            // Each UINT case checks that header plus payload fit in length before reading, and
            // returns that total.
            case DataElementTypeDescriptor.UINT: {
                switch (dataElementSize) {
                    case DataElementSizeDescriptor.ONE_BYTE:
                        if (length < 1 + 1) {
                            return -1;
                        }

                        dataParam.value = Bits.I8(buffer[offset + 1]);

                        return 2;

                    case DataElementSizeDescriptor.TWO_BYTES:
                        if (length < 1 + 2) {
                            return -1;
                        }

                        dataParam.value = Bits.getBytes(buffer, offset + 1, 2);

                        return 3;

                    case DataElementSizeDescriptor.FOUR_BYTES:
                        if (length < 1 + 4) {
                            return -1;
                        }

                        // Masking with 0xFFFFFFFFL widens to a non-negative long, so an int read
                        // as -1 becomes 4294967295.
                        dataParam.value = Bits.getBytes(buffer, offset + 1, 4) & 0xFFFFFFFFL;

                        return 5;

                    case DataElementSizeDescriptor.EIGHT_BYTES:
                        if (length < 1 + 8) {
                            return -1;
                        }

                        dataParam.value = Bits.getBytes64(buffer, offset + 1, 8);

                        return 9;

                    case DataElementSizeDescriptor.SIXTEEN_BYTES:
                        if (length < 1 + 16) {
                        return -1;
                    }

                    // 128-bit values do not fit a long, so they are returned as a decimal string.
                    // Signum 1 makes the bytes unsigned, e.g. sixteen 0xFF bytes give
                    // 340282366920938463463374607431768211455.
                    dataParam.value = new BigInteger(
                        1, Arrays.copyOfRange(buffer, offset + 1, offset + 1 + 16)
                    ).toString();

                    return 17;

                default:
                    throw new IllegalArgumentException(
                        String.format(
                            Locale.ROOT,
                            "Invalid size descriptor 0x%02x for UINT data element at buffer offset %d",
                            dataElementSize,
                            offset
                        )
                    );
                }
            }

            case DataElementTypeDescriptor.SINT: {
                switch (dataElementSize) {
                    case DataElementSizeDescriptor.ONE_BYTE:
                        if (length < 1 + 1) {
                            return -1;
                        }

                        // The byte cast sign-extends, so 0xFF decodes as -1.
                        dataParam.value = (int)(byte)buffer[offset + 1];

                        return 2;

                    case DataElementSizeDescriptor.TWO_BYTES:
                        if (length < 1 + 2) {
                            return -1;
                        }

                        dataParam.value = Bits.getSignedBytes(buffer, offset + 1, 2);

                        return 3;

                    case DataElementSizeDescriptor.FOUR_BYTES:
                        if (length < 1 + 4) {
                            return -1;
                        }

                        // Widened to long so that 4-byte signed values have the same Java type as
                        // 4-byte unsigned ones.
                        dataParam.value = (long)Bits.getSignedBytes(buffer, offset + 1, 4);

                        return 5;

                    case DataElementSizeDescriptor.EIGHT_BYTES:
                        if (length < 1 + 8) {
                            return -1;
                        }

                        dataParam.value = Bits.getSignedBytes64(buffer, offset + 1, 8);

                        return 9;

                    case DataElementSizeDescriptor.SIXTEEN_BYTES:
                        if (length < 1 + 16) {
                        return -1;
                    }

                    // Without a signum argument BigInteger reads two's complement, so sixteen 0xFF
                    // bytes give "-1".
                    dataParam.value = new BigInteger(
                        Arrays.copyOfRange(buffer, offset + 1, offset + 1 + 16)
                    ).toString();

                    return 17;

                default:
                    throw new IllegalArgumentException(
                        String.format(
                            Locale.ROOT,
                            "Invalid size descriptor 0x%02x for SINT data element at buffer offset %d",
                            dataElementSize,
                            offset
                        )
                    );
                }
            }

            // UUIDs are returned in canonical string form. The 2- and 4-byte forms go through
            // flatten, and sizes other than 2, 4 or 16 bytes throw.
            case DataElementTypeDescriptor.UUID: {
                switch (dataElementSize) {
                    case DataElementSizeDescriptor.TWO_BYTES:
                        if (length < 1 + 2) {
                            return -1;
                        }

                        dataParam.value = flatten(Bits.getBytes(buffer, offset + 1, 2)).toString();

                        return 3;

                    case DataElementSizeDescriptor.FOUR_BYTES:
                        if (length < 1 + 4) {
                            return -1;
                        }

                        dataParam.value = flatten(Bits.getBytes(buffer, offset + 1, 4)).toString();

                        return 5;

                    case DataElementSizeDescriptor.SIXTEEN_BYTES:
                        if (length < 1 + 16) {
                            return -1;
                        }

                        // The first eight payload bytes form the most significant half and the
                        // next eight the least significant half.
                        dataParam.value = new UUID(
                            Bits.getBytes64(buffer, offset + 1, 8),
                            Bits.getBytes64(buffer, offset + 9, 8)
                        ).toString();

                        return 17;

                    default:
                        throw new IllegalArgumentException(
                            String.format(
                                Locale.ROOT,
                                "Invalid size descriptor 0x%02x for UUID data element at buffer offset %d",
                                dataElementSize,
                                offset
                            )
                        );
                }
            }

            // STRING and URL share one layout: the header, a 1-, 2- or 4-byte length field, then
            // that many bytes decoded as UTF-8.
            case DataElementTypeDescriptor.STRING:
            case DataElementTypeDescriptor.URL: {
                switch (dataElementSize) {
                    // Example: 25 03 41 42 43 has type 4 and size 5, a length byte of 3 and
                    // totalLength 1 + 1 + 3 = 5, so the three bytes after the length field are
                    // decoded.
                    case DataElementSizeDescriptor.SIZE_IN_NEXT_1_BYTE: {
                        // The first check covers the length field alone; the second, made after it
                        // is read, covers the payload.
                        if (length < 1 + 1) {
                            return -1;
                        }

                        int elementLength = Bits.getBytes(buffer, offset + 1, 1);
                        int totalLength = 1 + 1 + elementLength;

                        if (length < totalLength) {
                            return -1;
                        }

                        dataParam.value = UTF8.decode(buffer, offset + 2, elementLength);

                        return totalLength;
                    }

                    case DataElementSizeDescriptor.SIZE_IN_NEXT_2_BYTES: {
                        if (length < 1 + 2) {
                            return -1;
                        }

                        int elementLength = Bits.getBytes(buffer, offset + 1, 2);
                        int totalLength = 1 + 2 + elementLength;

                        if (length < totalLength) {
                            return -1;
                        }

                        dataParam.value = UTF8.decode(buffer, offset + 3, elementLength);

                        return totalLength;
                    }

                    case DataElementSizeDescriptor.SIZE_IN_NEXT_4_BYTES: {
                        if (length < 1 + 4) {
                            return -1;
                        }

                        int elementLength = Bits.getBytes(buffer, offset + 1, 4);
                        int totalLength = 1 + 4 + elementLength;

                        // A negative length is rejected before it can be used as a byte count.
                        if ((elementLength < 0) || (length < totalLength)) {
                            return -1;
                        }

                        dataParam.value = UTF8.decode(buffer, offset + 5, elementLength);

                        return totalLength;
                    }

                    default:
                        throw new IllegalArgumentException(
                            String.format(
                                Locale.ROOT,
                                "Invalid size descriptor 0x%02x for STRING data element at buffer offset %d",
                                dataElementSize,
                                offset
                            )
                        );
                }
            }

            // Only size code 0 (one payload byte) is accepted, and any non-zero byte decodes as
            // true.
            case DataElementTypeDescriptor.BOOL: {
                switch (dataElementSize) {
                    case 0:
                        if (length < 1 + 1) {
                            return -1;
                        }

                        dataParam.value = (Bits.getBytes(buffer, offset + 1, 1) != 0);

                        return 2;

                    default:
                        throw new IllegalArgumentException(
                            String.format(
                                Locale.ROOT,
                                "Invalid size descriptor 0x%02x for BOOL data element at buffer offset %d",
                                dataElementSize,
                                offset
                            )
                        );
                }
            }

            // Sequence contents are decoded recursively into a JSONArray, limited to
            // sequenceLength bytes after the length field.
            case DataElementTypeDescriptor.DATSEQ: {
                switch (dataElementSize) {
                    case DataElementSizeDescriptor.SIZE_IN_NEXT_1_BYTE:
                        if (length < 1 + 1) {
                            return -1;
                        }

                        // These locals are declared in this first case but are scoped to the whole
                        // switch block, which is why the later cases assign them without declaring
                        // them again.
                        int sequenceLength = Bits.getBytes(buffer, offset + 1, 1);
                        int totalLength = 1 + 1 + sequenceLength;

                        if (length < totalLength) {
                            return -1;
                        }

                        JSONArray list = new JSONArray();

                        // The count returned here is not used. If an inner element is too short,
                        // the array keeps the elements decoded before it, and the full totalLength
                        // is still reported, so the caller continues after the declared sequence.
                        parseDataElements(buffer, offset + 2, sequenceLength, list);

                        dataParam.value = list;

                        return totalLength;

                    case DataElementSizeDescriptor.SIZE_IN_NEXT_2_BYTES:
                        if (length < 1 + 2) {
                            return -1;
                        }

                        sequenceLength = Bits.getBytes(buffer, offset + 1, 2);
                        totalLength = 1 + 2 + sequenceLength;

                        if (length < totalLength) {
                            return -1;
                        }

                        list = new JSONArray();

                        parseDataElements(buffer, offset + 3, sequenceLength, list);

                        dataParam.value = list;

                        return totalLength;

                    case DataElementSizeDescriptor.SIZE_IN_NEXT_4_BYTES:
                        if (length < 1 + 4) {
                            return -1;
                        }

                        sequenceLength = Bits.getBytes(buffer, offset + 1, 4);
                        totalLength = 1 + 4 + sequenceLength;

                        if ((sequenceLength < 0) || (length < totalLength)) {
                            return -1;
                        }

                        list = new JSONArray();

                        parseDataElements(buffer, offset + 5, sequenceLength, list);

                        dataParam.value = list;

                        return totalLength;

                    default:
                        throw new IllegalArgumentException(
                            String.format(
                                Locale.ROOT,
                                "Invalid size descriptor 0x%02x for DATSEQ data element at buffer offset %d",
                                dataElementSize,
                                offset
                            )
                        );
                }
            }

            // Alternatives use the same length layout as DATSEQ but are collected into a
            // JSONObject with keys _0, _1, ..., which parse relies on when it reads _0.
            case DataElementTypeDescriptor.DATALT: {
                switch (dataElementSize) {
                    case DataElementSizeDescriptor.SIZE_IN_NEXT_1_BYTE:
                        if (length < 1 + 1) {
                            return -1;
                        }

                        int alternativeLength = Bits.getBytes(buffer, offset + 1, 1);
                        int totalLength = 1 + 1 + alternativeLength;

                        if (length < totalLength) {
                            return -1;
                        }

                        JSONObject alternatives = new JSONObject();

                        // As with sequences, a truncated inner element ends the object early
                        // without changing totalLength.
                        parseDataElements(buffer, offset + 2, alternativeLength, alternatives);

                        dataParam.value = alternatives;

                        return totalLength;

                    case DataElementSizeDescriptor.SIZE_IN_NEXT_2_BYTES:
                        if (length < 1 + 2) {
                            return -1;
                        }

                        alternativeLength = Bits.getBytes(buffer, offset + 1, 2);
                        totalLength = 1 + 2 + alternativeLength;

                        if (length < totalLength) {
                            return -1;
                        }

                        alternatives = new JSONObject();

                        parseDataElements(buffer, offset + 3, alternativeLength, alternatives);

                        dataParam.value = alternatives;

                        return totalLength;

                    case DataElementSizeDescriptor.SIZE_IN_NEXT_4_BYTES:
                        if (length < 1 + 4) {
                            return -1;
                        }

                        alternativeLength = Bits.getBytes(buffer, offset + 1, 4);
                        totalLength = 1 + 4 + alternativeLength;

                        if ((alternativeLength < 0) || (length < totalLength)) {
                            return -1;
                        }

                        alternatives = new JSONObject();

                        parseDataElements(buffer, offset + 5, alternativeLength, alternatives);

                        dataParam.value = alternatives;

                        return totalLength;

                    default:
                        throw new IllegalArgumentException(
                            String.format(
                                Locale.ROOT,
                                "Invalid size descriptor 0x%02x for DATALT data element at buffer offset %d",
                                dataElementSize,
                                offset
                            )
                        );
                }
            }

            // Type codes 9 to 31 are not defined here; throwing stops the whole parse, including
            // any enclosing sequence.
            default:
                throw new IllegalArgumentException(
                    String.format(
                        Locale.ROOT,
                        "Unrecognized data element type descriptor 0x%02x at buffer offset %d",
                        dataElementType,
                        offset
                    )
                );
        }
    }

    /**
     * Decodes consecutive elements from offset until length bytes are used, appending each value
     * in order. Returns length when all of them fit, or the bytes consumed before the first
     * element that failed. For example, length 6 holding elements of 2 and 3 bytes plus a
     * truncated last one returns 5.
     */
    private static int parseDataElements(byte [] buffer, int offset, int length, JSONArray list) {
        int i = 0;

        OutputParameter<Object> dataParam = new OutputParameter<Object>();
        int len = 0;

        while (i < length) {
            // Cleared on each pass so that no value from the previous element carries over.
            dataParam.value = null;
            len = parseDataElement(buffer, offset + i, length - i, dataParam);

            if (len < 1) {
                return i;
            }

            list.put(dataParam.value);
            i += len;
        }

        return length;
    }

    /**
     * Same loop as the JSONArray overload, but each value is stored under _j, where j counts the
     * elements decoded so far, starting at _0.
     */
    private static int parseDataElements(byte [] buffer, int offset, int length, JSONObject object) {
        int i = 0, j = 0;

        OutputParameter<Object> dataParam = new OutputParameter<Object>();
        int len = 0;

        while (i < length) {
            dataParam.value = null;
            len = parseDataElement(buffer, offset + i, length - i, dataParam);

            if (len < 1) {
                return i;
            }

            object.put(String.format(Locale.ROOT, "_%d", j), dataParam.value);
            i += len;
            ++j;
        }

        return length;
    }

    /**
     * Copies the entries from start to the end into a new array; a start at or past the end yields
     * an empty array.
     */
    private static JSONArray slice(JSONArray array, int start) {
        JSONArray result = new JSONArray();

        for (int i = start; i < array.length(); ++i) {
            result.put(array.get(i));
        }

        return result;
    }

    /**
     * desc is one protocol descriptor: index 0 is a UUID string and any later entries are that
     * protocol's parameters. Known protocols get a short key in list, set to their parameters, or
     * to true when there are none.
     */
    private static void parseProtocolDescription(JSONArray desc, JSONObject list) {
        UUID uuid = UUID.fromString(desc.getString(0));

        if (UUIDs.L2CAP.equals(uuid)) {
            if (desc.length() > 1) {
                list.put("l2cap", desc.getString(1));
            } else {
                list.put("l2cap", true);
            }
        } else if (UUIDs.RFCOMM.equals(uuid)) {
            if (desc.length() > 1) {
                // RFCOMM's first parameter is kept as an integer.
                list.put("rfcomm", desc.getInt(1), "channel");
            } else {
                list.put("rfcomm", true);
            }
        } else if (UUIDs.SDP.equals(uuid)) {
            if (desc.length() > 1) {
                list.put("sdp", slice(desc, 1));
            } else {
                list.put("sdp", true);
            }
        } else if (UUIDs.OBEX.equals(uuid)) {
            if (desc.length() > 1) {
                list.put("obex", slice(desc, 1));
            } else {
                list.put("obex", true);
            }
        } else if (UUIDs.BNEP.equals(uuid)) {
            if (desc.length() > 1) {
                JSONObject bnep = new JSONObject();

                bnep.put("version", desc.get(1));

                if (desc.length() > 2) {
                    bnep.put("networks", desc.get(2));

                    if (desc.length() > 3) {
                        bnep.put("misc", slice(desc, 3));
                    }
                }

                list.put("bnep", bnep);
            } else {
                list.put("bnep", true);
            }
        } else if (UUIDs.HIDP.equals(uuid)) {
            if (desc.length() > 1) {
                list.put("hid", slice(desc, 1));
            } else {
                list.put("hid", true);
            }
        } else if (UUIDs.AVCTP.equals(uuid)) {
            // AVCTP and AVDTP share one av object, created by whichever of them appears first. A
            // list holding both therefore yields a single av entry with control and playback
            // inside.
            JSONObject av;

            if (list.has("av")) {
                av = list.getJSONObject("av");
            } else {
                av = new JSONObject();
                list.put("av", av);
            }

            if (desc.length() > 1) {
                av.put("control", slice(desc, 1), "AVCTP");
            } else {
                av.put("control", true, "AVCTP");
            }
        } else if (UUIDs.AVDTP.equals(uuid)) {
            JSONObject av;

            if (list.has("av")) {
                av = list.getJSONObject("av");
            } else {
                av = new JSONObject();
                list.put("av", av);
            }

            if (desc.length() > 1) {
                av.put("playback", slice(desc, 1), "AVCTP");
            } else {
                av.put("playback", true, "AVCTP");
            }
        } else {
            // Any other UUID, including ATT, which has a constant in UUIDs but no branch here, is
            // kept whole in a shared misc array in descriptor order.
            JSONArray misc;

            if (list.has("misc")) {
                misc = list.getJSONArray("misc");
            } else {
                misc = new JSONArray();
                list.put("misc", misc);
            }

            misc.put(desc);
        }
    }

    /**
     * Each entry of list must itself be an array holding one protocol descriptor, and all of them
     * write into the same result. Example: [[L2CAP UUID], [RFCOMM UUID, 5]] gives l2cap set to
     * true and rfcomm built from 5.
     */
    public static JSONObject parseProtocolDescriptorList(JSONArray list) {
        JSONObject result = new JSONObject();

        for (int i = 0; i < list.length(); ++i) {
            parseProtocolDescription(list.getJSONArray(i), result);
        }

        return result;
    }
}
