/*
 * Asynchronous getter and setter for the selection adorner's AdornerState.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.Future;

public interface ISelectionAdorner {
    Future<AdornerState> getState();
    Future<Void> setState(AdornerState state);
}
