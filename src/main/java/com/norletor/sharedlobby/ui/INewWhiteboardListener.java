/*
 * Callback for a click on the control that starts a new whiteboard.
 */
package com.norletor.sharedlobby.ui;

public interface INewWhiteboardListener {
    void onNewWhiteboardClicked();
}
