/*
 * Enumerates line end cap shapes, each carrying a fixed integer code in v.
 */
package com.norletor.bindings.cwbdocument;

public enum LineCap {
    None(0),
    Square(1),
    Circle(2),
    Diamond(3),
    Arrow(4);

    private LineCap(int v){
        this.v = v;
    }

    int v;
}
