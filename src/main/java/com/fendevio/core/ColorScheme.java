package com.fendevio.core;

/**
 * The colours of the board's tools: the pens, the highlighter, and the light of the telepointer.
 */
public class ColorScheme
{
    public static final CssColor BLACK = new CssColor("#000000");
    public static final CssColor RED = new CssColor("#ff0000");
    public static final CssColor GREEN = new CssColor("#008000");
    public static final CssColor BLUE = new CssColor("#0000ff");
    public static final CssColor YELLOW_HIGHLIGHTER = new CssColor("#ffff00");
    public static final CssColor LIGHT = new CssColor("#ffffff");
}
