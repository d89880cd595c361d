/*
 * Integer constants for the three stroke widths a line can use.
 */
package com.norletor.iq.touch.i;

public @interface LineThickness
{
    int NORMAL = 0;
    int THIN = 1;
    int THICK = 2;
}
