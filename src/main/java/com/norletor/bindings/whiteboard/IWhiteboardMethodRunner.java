/*
 * Runs a given Runnable on the whiteboard thread, for callers that are on another thread.
 */
package com.norletor.bindings.whiteboard;

public interface IWhiteboardMethodRunner {
    void executeOnWhiteboardThread(Runnable runnable);
}
