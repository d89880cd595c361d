/*
 * Reads and writes the encoding format on a native configurator whose handle is created from the
 * factory's handle. Both accessors pass the Java enum constant itself across the native boundary,
 * not its integer value. dispose frees the handle once and zeroes it, so the later call from
 * finalization does nothing.
 */
package com.norletor.bindings.kappprotocol;

public class SnapshotCreatorConfiguratorBridge implements ISnapshotCreatorConfigurator{
    /**
     * Nonzero while the native configurator is alive, and dispose resets it to zero.
     */
    long                _nativeHandle;
    // Keeps the factory, whose handle this was made from, from being finalized while this is used.
    SnapshotFactoryBridge _factory;

    public SnapshotCreatorConfiguratorBridge(long snapshotFactoryNativeHandle){
        _nativeHandle = createNativeHandle(snapshotFactoryNativeHandle);
    }

    static native long                  createNativeHandle(long snapshotFactoryNativeHandle);
    static native void                  freeNativeHandle(long nativeHandle);
    static native void                  setEncodingFormat(long nativeHandle, EncodingFormat encodingFormat);
    static native EncodingFormat        getEncodingFormat(long nativeHandle);

    public void dispose() {
        if(_nativeHandle != 0){
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable{
        super.finalize();
        dispose();
    }

    @Override
    public void setEncodingFormat(EncodingFormat encodingFormat) {
        setEncodingFormat(_nativeHandle,encodingFormat);
    }

    @Override
    public EncodingFormat getEncodingFormat() {
        return getEncodingFormat(_nativeHandle);
    }

}
