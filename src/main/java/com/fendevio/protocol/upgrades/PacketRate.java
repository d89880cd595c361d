/*
 * Packs seven transport tuning values into a 14-byte upgrade payload, each at a fixed byte offset.
 * Each offset is built from the one before it, so the layout is fixed by the order of the nested
 * classes. Every getter and setter works in place in the message buffer, at UpgradePayload's
 * payload index plus the field offset, and reads or writes FIELD_LENGTH_BITS / 8 bytes.
 * setDefaultValues fills all seven fields: two come from the network layer's default packet
 * characteristics and five are literal values. toJSON writes each field with a unit label, and
 * fromJSON reads all seven back, both only for the WIRELESS_PROTOCOL_L0 schema.
 */
package com.fendevio.protocol.upgrades;

import com.fendevio.core.Bits;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.NetworkLayer;
import com.fendevio.protocol.ProtocolUpgrade;

/**
 * The `Packet Rate` Protocol Upgrade payload message structure.
 * <ul>
 *     <li>Packets Per Second (2 bytes): Packets a protocol layer transmitter can send per second</li>
 *     <li>Window Size (2 bytes): Window size, in packets</li>
 *     <li>Retry Count (1 byte): Number of retries</li>
 *     <li>Supervision Timeout (3 bytes): Supervision timeout, in milliseconds</li>
 *     <li>Retry Interval (2 bytes): Retry interval, in milliseconds</li>
 *     <li>Delayed Ack Interval (2 bytes): Delayed acknowledge interval, in milliseconds</li>
 *     <li>Redundant Ack Interval (2 bytes): Redundant acknowledge interval, in milliseconds</li>
 * </ul>
 */
@UpgradePayloadLength(length = PacketRate.PAYLOAD_LENGTH_BYTES)
public class PacketRate extends UpgradePayload {
    //--------------------------------------------------------------------------
    //
    //  Constants
    //
    //--------------------------------------------------------------------------

    public static final int PAYLOAD_LENGTH_BYTES = 14;

    /**
     * Each following class adds the previous field's byte width to the previous offset, which
     * gives offsets 0, 2, 4, 5, 8, 10 and 12. Changing one width shifts every later field.
     */
    public static final class PacketsPerSecond {
        public static final int FIELD_OFFSET_BYTES = 0;
        public static final int FIELD_LENGTH_BITS = 16;
    }

    public static final class WindowSize {
        public static final int FIELD_OFFSET_BYTES = PacketsPerSecond.FIELD_OFFSET_BYTES + 2;
        public static final int FIELD_LENGTH_BITS = 16;
    }

    /**
     * One byte at offset 4, so a count from 0 to 255 fits.
     */
    public static final class RetryCount {
        public static final int FIELD_OFFSET_BYTES = WindowSize.FIELD_OFFSET_BYTES + 2;
        public static final int FIELD_LENGTH_BITS = 8;
    }

    /**
     * This is the only 3-byte field: 24 / 8 = 3 bytes at offset 5, covering bytes 5 to 7.
     */
    public static final class SupervisionTimeout {
        public static final int FIELD_OFFSET_BYTES = RetryCount.FIELD_OFFSET_BYTES + 1;
        public static final int FIELD_LENGTH_BITS = 24;
    }

    /**
     * Offset 5 + 3 = 8, just past the 3-byte supervision timeout.
     */
    public static final class RetryInterval {
        public static final int FIELD_OFFSET_BYTES = SupervisionTimeout.FIELD_OFFSET_BYTES + 3;
        public static final int FIELD_LENGTH_BITS = 16;
    }

    public static final class DelayedAckInterval {
        public static final int FIELD_OFFSET_BYTES = RetryInterval.FIELD_OFFSET_BYTES + 2;
        public static final int FIELD_LENGTH_BITS = 16;
    }

    /**
     * Offset 12, so this last 2-byte field ends at 12 + 2 = 14, which equals PAYLOAD_LENGTH_BYTES.
     */
    public static final class RedundantAckInterval {
        public static final int FIELD_OFFSET_BYTES = DelayedAckInterval.FIELD_OFFSET_BYTES + 2;
        public static final int FIELD_LENGTH_BITS = 16;
    }

    //--------------------------------------------------------------------------
    //
    //  Properties
    //
    //--------------------------------------------------------------------------

    /**
     * Packets Per Second
     * Packets a protocol layer transmitter can send per second.
     */
    public int packetsPerSecond() {
        // 16 / 8 = 2 bytes starting at payloadIndex() + 0.
        return Bits.getBytes(payloadBuffer(), payloadIndex() + PacketsPerSecond.FIELD_OFFSET_BYTES, PacketsPerSecond.FIELD_LENGTH_BITS / 8);
    }

    /** @see #packetsPerSecond() */
    public PacketRate setPacketsPerSecond(int rate) {
        Bits.setBytes(rate, payloadBuffer(), payloadIndex() + PacketsPerSecond.FIELD_OFFSET_BYTES, PacketsPerSecond.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * Window Size
     * Window size, in packets.
     */
    public int windowSize() {
        return Bits.getBytes(payloadBuffer(), payloadIndex() + WindowSize.FIELD_OFFSET_BYTES, WindowSize.FIELD_LENGTH_BITS / 8);
    }

    /** @see #windowSize() */
    public PacketRate setWindowSize(int size) {
        Bits.setBytes(size, payloadBuffer(), payloadIndex() + WindowSize.FIELD_OFFSET_BYTES, WindowSize.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * Retry Count
     * Number of retries.
     */
    public int retryCount() {
        // Reads one byte at payloadIndex() + 4.
        return Bits.getBytes(payloadBuffer(), payloadIndex() + RetryCount.FIELD_OFFSET_BYTES, RetryCount.FIELD_LENGTH_BITS / 8);
    }

    /** @see #retryCount() */
    public PacketRate setRetryCount(int count) {
        Bits.setBytes(count, payloadBuffer(), payloadIndex() + RetryCount.FIELD_OFFSET_BYTES, RetryCount.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * The Supervision Timeout
     * Supervision timeout, in milliseconds.
     */
    public int supervisionTimeout() {
        // Three bytes hold at most 2^24 - 1 = 16777215 milliseconds.
        return Bits.getBytes(payloadBuffer(), payloadIndex() + SupervisionTimeout.FIELD_OFFSET_BYTES, SupervisionTimeout.FIELD_LENGTH_BITS / 8);
    }

    /** @see #supervisionTimeout() */
    public PacketRate setSupervisionTimeout(int timeout) {
        // A timeout above 16777215 cannot be represented in the 3 bytes written here.
        Bits.setBytes(timeout, payloadBuffer(), payloadIndex() + SupervisionTimeout.FIELD_OFFSET_BYTES, SupervisionTimeout.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * Retry Interval
     * Retry interval, in milliseconds.
     */
    public int retryInterval() {
        return Bits.getBytes(payloadBuffer(), payloadIndex() + RetryInterval.FIELD_OFFSET_BYTES, RetryInterval.FIELD_LENGTH_BITS / 8);
    }

    /** @see #retryInterval() */
    public PacketRate setRetryInterval(int interval) {
        Bits.setBytes(interval, payloadBuffer(), payloadIndex() + RetryInterval.FIELD_OFFSET_BYTES, RetryInterval.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * Delayed Ack Interval
     * Delayed acknowledge interval, in milliseconds.
     */
    public int delayedAckInterval() {
        return Bits.getBytes(payloadBuffer(), payloadIndex() + DelayedAckInterval.FIELD_OFFSET_BYTES, DelayedAckInterval.FIELD_LENGTH_BITS / 8);
    }

    /** @see #delayedAckInterval() */
    public PacketRate setDelayedAckInterval(int interval) {
        Bits.setBytes(interval, payloadBuffer(), payloadIndex() + DelayedAckInterval.FIELD_OFFSET_BYTES, DelayedAckInterval.FIELD_LENGTH_BITS / 8);
        return this;
    }

    /**
     * Redundant Ack Interval
     * Redundant acknowledge interval, in milliseconds.
     */
    public int redundantAckInterval() {
        return Bits.getBytes(payloadBuffer(), payloadIndex() + RedundantAckInterval.FIELD_OFFSET_BYTES, RedundantAckInterval.FIELD_LENGTH_BITS / 8);
    }

    /** @see #redundantAckInterval() */
    public PacketRate setRedundantAckInterval(int interval) {
        Bits.setBytes(interval, payloadBuffer(), payloadIndex() + RedundantAckInterval.FIELD_OFFSET_BYTES, RedundantAckInterval.FIELD_LENGTH_BITS / 8);
        return this;
    }

    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------

    public PacketRate(ProtocolUpgrade msg) {
        super(msg);
    }

    //--------------------------------------------------------------------------
    //
    //  UpgradePayload Implementation
    //
    //--------------------------------------------------------------------------

    @Override
    public void toJSON(JSONObject json, Message.JsonSchema schema) {
        if (schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            // The third argument to each put is a unit label: packets, retries or ms.
            json.put("packetsPerSecond", packetsPerSecond(), "packets/second");
            json.put("windowSize", windowSize(), "packets");
            json.put("retryCount", retryCount(), "retries");
            json.put("supervisionTimeout", supervisionTimeout(), "ms");
            json.put("retryInterval", retryInterval(), "ms");
            json.put("delayedAckInterval", delayedAckInterval(), "ms");
            json.put("redundantAckInterval", redundantAckInterval(), "ms");
        }
    }

    @Override
    public void fromJSON(JSONObject json, Message.JsonSchema schema) {
        if (schema == Message.JsonSchema.WIRELESS_PROTOCOL_L0) {
            // All seven keys are read without a has() check and set in field order, so every field
            // is overwritten from whatever Numbers.parseInt returns for its key.
            setPacketsPerSecond(Numbers.parseInt(json.get("packetsPerSecond")));
            setWindowSize(Numbers.parseInt(json.get("windowSize")));
            setRetryCount(Numbers.parseInt(json.get("retryCount")));
            setSupervisionTimeout(Numbers.parseInt(json.get("supervisionTimeout")));
            setRetryInterval(Numbers.parseInt(json.get("retryInterval")));
            setDelayedAckInterval(Numbers.parseInt(json.get("delayedAckInterval")));
            setRedundantAckInterval(Numbers.parseInt(json.get("redundantAckInterval")));
        }
    }

    /**
     * The literal defaults all fit their fields: 2 fits one byte, 30000 fits 24 bits, and 12000,
     * 500 and 5500 are each below the 16-bit limit of 65535.
     */
    public PacketRate setDefaultValues() {
        // The rate and window size are taken from NetworkLayer.PacketCharacteristics.DEFAULT_VALUE
        // rather than written as literals here.
        NetworkLayer.PacketCharacteristics packetCharacteristics = NetworkLayer.PacketCharacteristics.DEFAULT_VALUE;
        setPacketsPerSecond(packetCharacteristics.packetsPerSecond());
        setWindowSize(packetCharacteristics.windowSize());
        setRetryCount(2);
        setSupervisionTimeout(30000);
        setRetryInterval(12000);
        setDelayedAckInterval(500);
        setRedundantAckInterval(5500);
        return this;
    }
}
