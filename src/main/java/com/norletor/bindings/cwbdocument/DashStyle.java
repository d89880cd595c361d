/*
 * Enumerates line dash patterns, each carrying a fixed integer code in v.
 */
package com.norletor.bindings.cwbdocument;

public enum DashStyle {
    Solid(0),
    Dash(1),
    Dot(2),
    DashDot(3),
    DashDotDot(4);

    int v;

    private DashStyle(int v){
        this.v = v;
    }
}
