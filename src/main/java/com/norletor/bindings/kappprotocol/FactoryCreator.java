/*
 * Entry point: each call returns a new, separate native-backed snapshot factory.
 */
package com.norletor.bindings.kappprotocol;

public class FactoryCreator {
    static public ISnapshotFactory CreateSnapshotFactory() {
        return new SnapshotFactoryBridge();
    }
}
