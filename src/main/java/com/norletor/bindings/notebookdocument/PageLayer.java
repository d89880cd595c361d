package com.norletor.bindings.notebookdocument;

public enum PageLayer {

    /**
     * Use all layers
     */
    All(0),
    /**
     * Use background layer
     */
    Background(1),
    /**
     * Use foreground layer
     */
    Foreground(2);

    /**
     * Integer code per layer: All 0, Background 1, Foreground 2.
     */
    int v;
    PageLayer(int index) {
        v = index;
    }
}
