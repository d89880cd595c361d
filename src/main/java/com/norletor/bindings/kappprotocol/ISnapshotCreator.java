/*
 * Encodes a mutable or read-only stroke trajectory list into a readable byte stream, and dispose
 * releases the creator.
 */
package com.norletor.bindings.kappprotocol;

import com.norletor.bindings.smartgraphictypes.IConstStrokeTrajectoryList;
import com.norletor.bindings.smartgraphictypes.IStrokeTrajectoryList;

import java.io.InputStream;

public interface ISnapshotCreator {

    public InputStream encode(IStrokeTrajectoryList strokeTrajectoryList);

    public InputStream encode(IConstStrokeTrajectoryList strokeTrajectoryList);

    public void dispose();
}
