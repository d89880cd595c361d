/*
 * Integer constants for the two stroke kinds a line can be drawn with.
 */
package com.norletor.iq.touch.i;

public @interface LineStyles
{
    int PEN = 0;
    int HIGHLIGHTER = 1;
}
