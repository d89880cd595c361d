package com.evtatec.iink.text;

import com.evtatec.iink.graphics.Rectangle;
import com.evtatec.iink.graphics.Style;

/**
 * Stand-in for the ink-recognition SDK's font metrics callback (see com.evtatec.iink.Engine).
 */
public interface IFontMetricsProvider {
    Rectangle[] getCharacterBoundingBoxes(Text text, TextSpan[] spans);

    float getFontSizePx(Style style);
}
