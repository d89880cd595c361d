/*
 * Asynchronous getter and setter for the screen shade's Visibility.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.Future;

public interface IScreenShadeConfigurator {
    Future<Visibility> getVisibility();
    Future<Void> setVisibility(Visibility visibility);
}
