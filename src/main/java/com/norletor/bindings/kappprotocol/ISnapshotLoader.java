/*
 * Loads snapshot data from an input stream with begin and end calls around it, then returns the
 * stored stroke trajectories.
 */
package com.norletor.bindings.kappprotocol;

import com.norletor.bindings.smartgraphictypes.IStrokeTrajectoryList;

import java.io.InputStream;

public interface ISnapshotLoader {
    public void load(InputStream inputStream);
    public void beginLoading();
    public void endLoading();

    public IStrokeTrajectoryList enumerateStrokeTrajectory();
    public void dispose();
}
