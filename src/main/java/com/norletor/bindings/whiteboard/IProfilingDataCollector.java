/*
 * Collector switched on or off by setEnabled and told when input handling and rendering begin and
 * end.
 */
package com.norletor.bindings.whiteboard;

public interface IProfilingDataCollector {
    void setEnabled(boolean enabled);

    void onInputBegin();
    void onInputEnd();

    void onRenderBegin();
    void onRenderEnd();
}
