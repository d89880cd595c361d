/*
 * Receives the user's choice from the save prompt: save or discard.
 */
package com.norletor.smartink.savefile;

public interface SaveFileCallback {
    void onSave();
    void onDiscard();
}
