/*
 * Callbacks for page extension and for movement past the boundaries, reporting begin, end and a
 * float progress value.
 */
package com.norletor.bindings.whiteboard;

public interface IPageExtensionEventListener {
    void OnExtendPage();
    void OnPastBoundariesChangeBegin();
    void OnPastBoundariesChangeEnd();
    void OnPastBoundariesProgressChanged(float progress);
}
