/*
 * Two zoom directions; unlike the other enums here, they carry no integer codes.
 */
package com.norletor.bindings.whiteboard;

public enum ZOOM_DIRECTION {
    ZOOM_IN,
    ZOOM_OUT
}
