package com.norletor.bindings.smartgraphictypes;

public final class ColorConversion {
    private ColorConversion() {
    }

    /**
     * A packed ARGB colour (as android.graphics.Color) to components from 0 to 1.
     */
    public static ColorF parseColorToFloats(int color) {
        return new ColorF(((color >>> 16) & 0xFF) / 255f, ((color >>> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f, (color >>> 24) / 255f);
    }
}
