/*
 * Holder for the touch-contact State enum, whose package-private v field carries each phase's
 * integer code, from Undef 0 to Up 3.
 */
package com.norletor.bindings.whiteboard;

public class TouchContact {
    public enum State
    {
        Undef(0),
        Down(1),
        Move(2),
        Up(3);

        State(int v){this.v = v;}
        int v;
    }
}
