package com.norletor.commoncommandbar;

import com.norletor.commoncommandbar.ipc.ButtonChangeEvent;

/**
 * Told of presses of the command-bar buttons that belong to its client.
 */
@FunctionalInterface
public interface ICommonCommandBarListener {
    void onButtonStateChanged(ButtonChangeEvent event);
}
