package com.norletor.bindings.smartgraphictypes;

/**
 * A list of stroke trajectories held by the engine. Release it with dispose().
 */
public interface IStrokeTrajectoryList {
    void dispose();
}
