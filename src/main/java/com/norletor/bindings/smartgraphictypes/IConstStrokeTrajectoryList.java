package com.norletor.bindings.smartgraphictypes;

/**
 * A read-only list of stroke trajectories held by the engine. Release it with dispose().
 */
public interface IConstStrokeTrajectoryList {
    void dispose();
}
