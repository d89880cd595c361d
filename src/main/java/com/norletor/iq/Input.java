/*
 * Enumerates audio-video input sources, each with a text id and a number, and maps either one back
 * to a constant, returning NONE when nothing matches. Each input's label and availability come
 * from a descriptor fetched by the key "avinput." plus its id. The supported list is built from
 * the inputs whose descriptor "$status" entry reports available.
 */
package com.norletor.iq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The AV input source selection, as well as associated descriptor. Supported inputs can be
 * queried using {@link #supported()}.
 */
public enum Input {
    NONE("none", 0x0),

    HDMI1("hdmi1", 0x1),
    HDMI2("hdmi2", 0x2),
    HDMI3("hdmi3", 0x3),
    HDMI4("hdmi4", 0x4),

    USBC1("usbc1", 0x0b),
    USBC2("usbc2", 0x0c),
    USBC3("usbc3", 0x0d),
    USBC4("usbc4", 0x0e),

    OPS1("ops1", 0x15),

    VGA1("vga1", 0x1F);

    private final String mId;

    private final int mNumber;

    /**
     * Falls back to the id when the descriptor's "$label" is null or empty, so HDMI1 without a
     * label reads "hdmi1".
     */
    private final Lazy<String> mLabel = new Lazy<>(() -> {
        final String label = descriptor().v("$label").s();
        if (label != null && !label.isEmpty()) {
            return label;
        }
        return this.id();
    });

    Input(String id, int number) {
        mId = id;
        mNumber = number;
    }

    public static Input withId(String id) {
        if (id == null || id.isEmpty()) {
            return NONE;
        }
        // Exact ids match first, ignoring case; "ops" and "vga" are then accepted as short forms
        // of OPS1 and VGA1, e.g. "VGA" gives VGA1.
        for (final Input e : Input.values()) {
            if (e.id().equalsIgnoreCase(id)) {
                return e;
            }
        }
        if ("ops".equalsIgnoreCase(id)) {
            return OPS1;
        }
        if ("vga".equalsIgnoreCase(id)) {
            return VGA1;
        }
        return NONE;
    }

    public static Input withNumber(int number) {
        // Zero and negatives return NONE before the scan; other numbers need an exact match, so
        // 0x0b gives USBC1 while 5 gives NONE.
        if (number <= 0) {
            return NONE;
        }
        for (final Input e : Input.values()) {
            if (e.number() == number) {
                return e;
            }
        }
        return NONE;
    }

    /**
     * Keeps declaration order and is wrapped unmodifiable, so callers can't add or remove inputs.
     */
    private static final Ready<List<Input>> gSupported = new Ready<>(() -> {
        final ArrayList<Input> list = new ArrayList<>();
        for (final Input e : Input.values()) {
            final JsonValue status = e.descriptor().v("$status");
            if (status.st().available()) {
                list.add(e);
            }
        }
        return Collections.unmodifiableList(list);
    });

    public static List<Input> supported() {
        return gSupported.get();
    }

    public String id() {
        return mId;
    }

    public int number() {
        return mNumber;
    }

    public String label() {
        return mLabel.get();
    }

    public boolean isNone() {
        return mNumber == 0;
    }

    /**
     * For HDMI2 the key is "avinput.hdmi2".
     */
    public JsonObject descriptor() {
        return Hw.o("avinput." + mId);
    }

}
