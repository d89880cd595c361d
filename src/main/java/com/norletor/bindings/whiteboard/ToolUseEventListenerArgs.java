/*
 * Value holder, built only within this package, that passes a tool id and an integer behaviour
 * code to tool-use listeners through the Args getters.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.boardtoolid.ToolID;

public class ToolUseEventListenerArgs  implements IToolUseEventListener.Args {

    ToolID _toolID;
    /**
     * Stored and returned unchanged; it is not mapped to named values here.
     */
    int _behaviour;

    ToolUseEventListenerArgs(ToolID toolID, int behaviour)
    {
        _toolID = toolID;
        _behaviour = behaviour;
    }

    @Override
    public ToolID getToolID() {
        return _toolID;
    }

    @Override
    public int getBehaviour() {
        return _behaviour;
    }
}
