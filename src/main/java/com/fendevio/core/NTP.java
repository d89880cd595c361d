package com.fendevio.core;

import java.util.Arrays;

/**
 * A view of a 48-byte NTP packet (RFC 5905): leap indicator, version and mode, stratum, poll,
 * precision, root delay and dispersion, reference id and the four 64-bit timestamps. Its JSON
 * form holds each field under its RFC name; the timestamps are raw NTP values (seconds since
 * 1900 in the high 32 bits, fraction in the low 32), with the time as a comment.
 */
public class NTP
{
    public static final int LENGTH_BYTES = 48;

    /**
     * Seconds from 1900-01-01 (the NTP era) to 1970-01-01 (the Unix epoch).
     */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private static final String[] TIMESTAMPS = { "referenceTimestamp", "originTimestamp", "receiveTimestamp", "transmitTimestamp" };

    private final byte[] bytes;

    /**
     * An all-zero packet.
     */
    public NTP()
    {
        this.bytes = new byte[LENGTH_BYTES];
    }

    /**
     * The first 48 bytes of payload; a shorter payload is padded with zeros.
     */
    public NTP(byte[] payload)
    {
        this.bytes = Arrays.copyOf(payload, LENGTH_BYTES);
    }

    /**
     * Fields missing from json stay zero.
     */
    public NTP(JSONObject json)
    {
        this();
        if (json.has("li")) setBits(0, 7, 2, Numbers.parseInt(json.get("li")));
        if (json.has("vn")) setBits(0, 5, 3, Numbers.parseInt(json.get("vn")));
        if (json.has("mode")) setBits(0, 2, 3, Numbers.parseInt(json.get("mode")));
        if (json.has("stratum")) bytes[1] = Bits.U8(Numbers.parseInt(json.get("stratum")));
        if (json.has("poll")) bytes[2] = (byte) Numbers.parseInt(json.get("poll"));
        if (json.has("precision")) bytes[3] = (byte) Numbers.parseInt(json.get("precision"));
        if (json.has("rootDelay")) Bits.setBytes(Numbers.parseInt(json.get("rootDelay")), bytes, 4, 4);
        if (json.has("rootDispersion")) Bits.setBytes(Numbers.parseInt(json.get("rootDispersion")), bytes, 8, 4);
        if (json.has("referenceId")) Bits.setBytes(Numbers.parseInt(json.get("referenceId")), bytes, 12, 4);
        for (int i = 0; i < TIMESTAMPS.length; ++i)
        {
            if (json.has(TIMESTAMPS[i])) Bits.setBytes64(Numbers.parseLong(json.get(TIMESTAMPS[i])), bytes, 16 + 8 * i, 8);
        }
    }

    private void setBits(int index, int msb, int count, int value)
    {
        bytes[index] = Bits.U8(Bits.setBits(Bits.I8(bytes[index]), value, msb, count));
    }

    public byte[] getBytes()
    {
        return bytes.clone();
    }

    public JSONObject toJSON()
    {
        JSONObject json = new JSONObject();
        int head = Bits.I8(bytes[0]);
        json.put("li", Bits.getBits(head, 7, 2));
        json.put("vn", Bits.getBits(head, 5, 3));
        json.put("mode", Bits.getBits(head, 2, 3));
        json.put("stratum", Bits.I8(bytes[1]));
        json.put("poll", (int) bytes[2]);
        json.put("precision", (int) bytes[3]);
        json.put("rootDelay", Bits.getBytes(bytes, 4, 4));
        json.put("rootDispersion", Bits.getBytes(bytes, 8, 4));
        json.put("referenceId", Bits.getBytes(bytes, 12, 4));
        for (int i = 0; i < TIMESTAMPS.length; ++i)
        {
            long ntp = Bits.getBytes64(bytes, 16 + 8 * i, 8);
            long ms = ((ntp >>> 32) - SECONDS_1900_TO_1970) * 1000 + (((ntp & 0xFFFFFFFFL) * 1000) >>> 32);
            json.put(TIMESTAMPS[i], ntp, ntp == 0 ? null : Dates.toString(ms));
        }
        return json;
    }
}
