/*
 * Names a set of common video formats, each with a label and a long number that is handed to
 * AvSignal when a signal is built. withName maps many textual aliases to a constant. of() works
 * the other way, from a signal's width, height and refresh class, using RefreshRate ordering to
 * split the 30 Hz variants from faster ones. withName falls back to NONE, but of() returns null
 * when nothing fits.
 */
package com.norletor.iq;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum StandardVideoResolution {
    NONE("", 0L),
    _8K("8K", 36028816685538816L),
    _8K30("8K30", 36028815343361536L),
    _5K("5K", 36028816650146816L),
    _4K("4K", 36028816650145536L),
    _4K30("4K30", 36028815307968256L),
    FHD("FHD", 36028816632448896L),
    _1080p30("1080p30", 36028815290271616L),
    HD("HD", 36028816626550016L),
    SD("SD", 19603653328L),
    VGA("VGA", 19603653248L),
    SVGA("SVGA", 19605619488L),
    XGA("XGA", 19608372224L),
    FWXGA("FWXGA", 19608372560L);

    private StandardVideoResolution(String name, long number) {
        mName = name;
        mNumber = number;
    }

    /**
     * Enum constants are initialised before this static field, so the list holds real constants.
     * The list is unmodifiable, so add() or set() throws UnsupportedOperationException.
     */
    public static final List<StandardVideoResolution> ALL_16_BY_9_FORMATS = Collections.unmodifiableList(Arrays.asList(FHD, _4K, _8K, HD, SD));

    /**
     * Only exact, case-insensitive matches count, so "uhd" gives _4K but "3840x2160p50" gives
     * NONE. An alias without a rate suffix lands on the same constant as its p60 form, so "1080p"
     * gives FHD.
     */
    public static StandardVideoResolution withName(CharSequence s) {
        if(Strings.isNothing(s))
            return NONE;
        if (Strings.matches(s, "8K30", "7680x4320p30"))
            return _8K30;
        if (Strings.matches(s, "8K", "8K60", "4320p","8KUHD", "7680x4320", "7680x4320p60"))
            return _8K;
        if (Strings.matches(s, "5K", "5K60", "5120x2160", "5120x2160p60"))
            return _5K;
        if (Strings.matches(s, "4K30", "3840x2160p30"))
            return _4K30;
        if (Strings.matches(s, "4K", "4K60", "2160p", "UHD", "4KUHD", "3840x2160", "3840x2160p60"))
            return _4K;
        if (Strings.matches(s, "FHD", "1080p", "1920x1080", "1920x1080p60"))
            return FHD;
        if (Strings.matches(s, "1080p30", "1920x1080p30"))
            return _1080p30;
        if (Strings.matches(s, "HD", "1280x720", "720p", "1280x720p60"))
            return HD;
        if (Strings.matches(s, "SD", "720x480", "480p", "720x480p60"))
            return SD;
        if (Strings.matches(s, "VGA", "640x480", "640x480p60"))
            return VGA;
        if (Strings.matches(s, "SVGA", "800x600", "800x600p60"))
            return SVGA;
        if (Strings.matches(s, "XGA", "1024x768", "1024x768p60"))
            return XGA;
        if (Strings.matches(s, "FWXGA", "1366x768", "1366x768p60", "1360x768", "1360x768p60"))
            return FWXGA;
        return NONE;
    }

    public String display() {
        return mName;
    }
    
    public long number() {
        return mNumber;
    }
    
    /**
     * Builds a new AvSignal from the stored number on every call.
     */
    public AvSignal signal() {
        return new AvSignal(mNumber);
    }
    
    /**
     * Refresh is compared by RefreshRate number. lessThan(_50_Hz) holds only for NONE, _25_Hz and
     * _30_Hz, so 3840x2160 at _30_Hz gives _4K30, while at OTHER_LESS_THAN_60_Hz or DYNAMIC it
     * gives _4K. For the other sizes, greaterThan(_30_Hz) requires a number above 4, so 1920x1080
     * at _25_Hz gives null. Once width and height match, refresh is dereferenced and must not be
     * null.
     */
    public static StandardVideoResolution of(AvSignal signal) {
        if (signal == null) return null;
        if (signal.width == 7680 && signal.height == 4320) {
            if (signal.refresh.lessThan(RefreshRate._50_Hz)) return _8K30;
            return _8K;
        }
        if (signal.width == 5120 && signal.height == 2160 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return _5K;
        }
        if (signal.width == 3840 && signal.height == 2160) {
            if (signal.refresh.lessThan(RefreshRate._50_Hz)) return _4K30;
            return _4K;
        }
        if (signal.width == 1920 && signal.height == 1080 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return FHD;
        }
        if (signal.width == 1920 && signal.height == 1080 && signal.refresh == RefreshRate._30_Hz) {
            return _1080p30;
        }
        if (signal.width == 1280 && signal.height == 720 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return HD;
        }
        if (signal.width == 720 && signal.height == 480 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return SD;
        }
        if (signal.width == 640 && signal.height == 480 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return VGA;
        }
        if (signal.width == 800 && signal.height == 600 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return SVGA;
        }
        if (signal.width == 1024 && signal.height == 768 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return XGA;
        }
        if ((signal.width == 1366 || signal.width == 1360) && signal.height == 768 && signal.refresh.greaterThan(RefreshRate._30_Hz)) {
            return FWXGA;
        }
        return null;
    }
    
    private String mName;
    private long mNumber;
}
