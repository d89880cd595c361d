/*
 * Owns the native snapshot factory and lazily creates at most one loader, creator and configurator
 * from its handle. Each child is cached and given a back-reference to this factory. Repeated
 * getter calls therefore return the same object, and the factory stays reachable while any child
 * is. dispose tears the children down before freeing the factory's own handle, and clears each
 * cached field.
 */
package com.norletor.bindings.kappprotocol;

public class SnapshotFactoryBridge implements ISnapshotFactory{

    /**
     * Each cached child stays null until its getter first runs, and becomes null again after
     * dispose.
     */
    SnapshotCreatorBridge               _snapshotCreator;
    SnapshotLoaderBridge                _snapshotLoader;
    SnapshotCreatorConfiguratorBridge   _snapshotCreatorConfigurator;

    long                                _nativeHandle = 0;

    static native long          createNativeHandle();
    static native void          freeNativeHandle(long nativeHandle);

    public SnapshotFactoryBridge() {
        _nativeHandle = createNativeHandle();
    }

    @Override
    public void dispose() {
        // Children are freed first because their handles were created from the factory handle that
        // is freed last below.
        if(_snapshotLoader != null){
            _snapshotLoader.dispose();
            _snapshotLoader = null;
        }
        if(_snapshotCreator != null){
            _snapshotCreator.dispose();
            _snapshotCreator = null;
        }
        if(_snapshotCreatorConfigurator != null){
            _snapshotCreatorConfigurator.dispose();
            _snapshotCreatorConfigurator = null;
        }
        if(_nativeHandle != 0){
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable{
        super.finalize();
        // Each child holds this factory, so this runs only once no child is in use any more.
        dispose();
    }

    @Override
    public ISnapshotLoader getLoader() {
        // The first call builds the loader from this factory's handle and later calls return the
        // cached one; the creator and configurator getters follow the same pattern.
        if(_snapshotLoader == null){
            _snapshotLoader = new SnapshotLoaderBridge(_nativeHandle);
            _snapshotLoader._factory = this;
        }
        return _snapshotLoader;
    }

    @Override
    public ISnapshotCreator getCreator() {
        if(_snapshotCreator == null){
            _snapshotCreator = new SnapshotCreatorBridge(_nativeHandle);
            _snapshotCreator._factory = this;
        }
        return _snapshotCreator;
    }

    @Override
    public ISnapshotCreatorConfigurator getCreatorConfigurator() {
        if(_snapshotCreatorConfigurator == null){
            _snapshotCreatorConfigurator = new SnapshotCreatorConfiguratorBridge(_nativeHandle);
            _snapshotCreatorConfigurator._factory = this;
        }
        return _snapshotCreatorConfigurator;
    }

}
