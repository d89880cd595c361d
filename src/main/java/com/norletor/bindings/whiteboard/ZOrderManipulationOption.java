/*
 * Four z-order moves paired with integer codes in the package-private v field, from BringForward 0
 * through SendToBack 3.
 */
package com.norletor.bindings.whiteboard;

public enum ZOrderManipulationOption
{
    BringForward(0),
    SendBackward(1),
    BringToFront(2),
    SendToBack(3);

    ZOrderManipulationOption(int v)
    {
        this.v = v;
    }

    int v;
}
