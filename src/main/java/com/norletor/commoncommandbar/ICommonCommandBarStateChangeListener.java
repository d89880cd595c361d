package com.norletor.commoncommandbar;

import com.norletor.commoncommandbar.ipc.StateChangeEvent;

/**
 * Told the command bar's state when it registers and each time the state changes.
 */
public interface ICommonCommandBarStateChangeListener {
    void onCommonCommandBarStateChange(StateChangeEvent event);
}
