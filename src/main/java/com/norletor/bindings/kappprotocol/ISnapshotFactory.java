/*
 * Hands out the snapshot loader, creator and configurator, and releases them with dispose.
 */
package com.norletor.bindings.kappprotocol;

public interface ISnapshotFactory {
    public ISnapshotLoader getLoader();
    public ISnapshotCreator getCreator();
    public ISnapshotCreatorConfigurator getCreatorConfigurator();
    public void dispose();
}
