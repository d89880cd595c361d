package com.fendevio.protocol;

/**
 * A DEVICE_SETTING message. Its payload starts with the 2-byte setting header (the direction
 * bit, then the 15-bit setting id of settings.Setting); the setting's own fields follow, read and
 * written by the settings.SettingPayload views.
 */
@NotificationPayload(length = DeviceSetting.HEADER_LENGTH_BYTES, variable = true)
@RequestPayload(length = DeviceSetting.HEADER_LENGTH_BYTES, variable = true)
@ResponsePayload(length = DeviceSetting.HEADER_LENGTH_BYTES, variable = true)
public class DeviceSetting extends Message {

    public static final int HEADER_LENGTH_BYTES = 2;

    public DeviceSetting(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    /**
     * Replaces everything after the setting header with src[off..off+len).
     */
    public DeviceSetting setProvisionTestAdditionalPayload(byte[] src, int off, int len) {
        byte[] payload = new byte[HEADER_LENGTH_BYTES + len];
        System.arraycopy(buffer, payloadIndex(), payload, 0, Math.min(HEADER_LENGTH_BYTES, payloadLength()));
        System.arraycopy(src, off, payload, HEADER_LENGTH_BYTES, len);
        setPayload(payload, 0, payload.length, true);
        return this;
    }
}
