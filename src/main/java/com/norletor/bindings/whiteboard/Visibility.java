/*
 * Three visibility states, each paired with a fixed integer code in the package-private v field:
 * Gone 0, Visible 1, Collapsed 2.
 */
package com.norletor.bindings.whiteboard;

public enum Visibility
{
    Gone(0),
    Visible(1),
    Collapsed(2);

    Visibility(int v)
    {
        this.v = v;
    }

    int v;
}
