/*
 * Single-method callback for TouchContactFrame objects, registered through
 * LowLatencyInputBridge.addListener.
 */
package com.norletor.bindings.smartboard;

public  interface ITouchContactFrameListener {
    void onTouchContactFrame(TouchContactFrame tcf);
}
