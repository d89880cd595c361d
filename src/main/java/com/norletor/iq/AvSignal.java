package com.norletor.iq;

/**
 * An A/V signal descriptor packed in a long: width in bits 0-13, height in bits 14-27 and the
 * refresh rate code (RefreshRate.withNumber) in bits 28-31.
 */
public class AvSignal {
    public final int width;
    public final int height;
    public final RefreshRate refresh;

    public AvSignal(long signal) {
        width = (int) (signal & 0x3FFF);
        height = (int) ((signal >>> 14) & 0x3FFF);
        refresh = RefreshRate.withNumber((int) ((signal >>> 28) & 0xF));
    }
}
