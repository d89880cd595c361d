package com.fendevio.protocol;

import com.fendevio.core.Bits;
import com.fendevio.core.EUI;
import com.fendevio.core.VersionNumbers;

/**
 * A DEVICE_INFORMATION message: what a board tells about itself in a RESPONSE or NOTIFICATION
 * (a REQUEST has no payload). The payload holds the fields its readers use, back to back: the
 * EUI-64 identifier, the model's part number, the physical width and height in tenths of a
 * millimetre and the packed firmware version.
 */
@NotificationPayload(length = DeviceInformation.PAYLOAD_LENGTH_BYTES, variable = true)
@ResponsePayload(length = DeviceInformation.PAYLOAD_LENGTH_BYTES, variable = true)
public class DeviceInformation extends Message {

    public static final int PAYLOAD_LENGTH_BYTES = 20;

    public static class Identifier {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BITS = 64;
    }

    public static class PartNumber {
        public static final int FIELD_OFFSET_BYTES = Identifier.FIELD_OFFSET_BYTES + Identifier.FIELD_LENGTH_BITS / 8;
        public static final int FIELD_LENGTH_BITS = 32;
    }

    public static class PhysicalWidth {
        public static final int FIELD_OFFSET_BYTES = PartNumber.FIELD_OFFSET_BYTES + PartNumber.FIELD_LENGTH_BITS / 8;
        public static final int FIELD_LENGTH_BITS = 16;
    }

    public static class PhysicalHeight {
        public static final int FIELD_OFFSET_BYTES = PhysicalWidth.FIELD_OFFSET_BYTES + PhysicalWidth.FIELD_LENGTH_BITS / 8;
        public static final int FIELD_LENGTH_BITS = 16;
    }

    /**
     * Packed major &lt;&lt; 24 | minor &lt;&lt; 16 | build &lt;&lt; 8 | patch.
     */
    public static class FirmwareVersion {
        public static final int FIELD_OFFSET_BYTES = PhysicalHeight.FIELD_OFFSET_BYTES + PhysicalHeight.FIELD_LENGTH_BITS / 8;
        public static final int FIELD_LENGTH_BITS = 32;

        /**
         * Dotted text of a packed version, e.g. 0x02010100 gives "2.1.1.0".
         */
        public static String toString(int packedVersion) {
            return VersionNumbers.format(packedVersion & 0xFFFFFFFFL, VersionNumbers.Format.MAJOR_8_MINOR_8_BUILD_8_PATCH_8);
        }
    }

    public DeviceInformation(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    private void assertInformation() {
        if (delivery() != NOTIFICATION && delivery() != RESPONSE) {
            throw new IllegalStateException("Fields of DEVICE_INFORMATION are only accessible when delivery is NOTIFICATION or RESPONSE.");
        }
    }

    /**
     * The EUI-64 identifier as text.
     */
    public String identifier() {
        assertInformation();
        return new EUI(buffer, payloadIndex() + Identifier.FIELD_OFFSET_BYTES, Identifier.FIELD_LENGTH_BITS / 8).toString();
    }

    private long partNumber() {
        assertInformation();
        return Bits.getBytes64(buffer, payloadIndex() + PartNumber.FIELD_OFFSET_BYTES, PartNumber.FIELD_LENGTH_BITS / 8);
    }

    public int physicalWidth() {
        assertInformation();
        return Bits.getBytes(buffer, payloadIndex() + PhysicalWidth.FIELD_OFFSET_BYTES, PhysicalWidth.FIELD_LENGTH_BITS / 8);
    }

    public int physicalHeight() {
        assertInformation();
        return Bits.getBytes(buffer, payloadIndex() + PhysicalHeight.FIELD_OFFSET_BYTES, PhysicalHeight.FIELD_LENGTH_BITS / 8);
    }

    public int firmwareVersion() {
        assertInformation();
        return Bits.getBytes(buffer, payloadIndex() + FirmwareVersion.FIELD_OFFSET_BYTES, FirmwareVersion.FIELD_LENGTH_BITS / 8);
    }

    /**
     * The model with this part number, or else the model that best fits the physical size.
     */
    public KappBoardModelInfo modelInfo() {
        KappBoardModelInfo model = KappBoardModelInfo.modelByPartNumber(partNumber());
        return model != null ? model : KappBoardModelInfo.modelByPhysicalDimensions(physicalWidth(), physicalHeight());
    }
}
