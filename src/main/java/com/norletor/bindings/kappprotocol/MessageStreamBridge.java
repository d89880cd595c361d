/*
 * Exposes a native encoded message as a java.io.InputStream. read() fetches one value per call
 * from the native handle, and the bulk reads InputStream inherits are built on that single-value
 * read. close() and finalization both go through dispose, which frees the handle once and zeroes
 * it, so later dispose calls do nothing.
 */
package com.norletor.bindings.kappprotocol;

import java.io.IOException;
import java.io.InputStream;

public class MessageStreamBridge extends InputStream {

    long                        _nativeHandle;

    public MessageStreamBridge(long nativeHandle){
        _nativeHandle = nativeHandle;
    }

    static native void          freeNativeHandle(long nativeHandle);
    static native int           read(long nativeHandle);

    public void dispose() {
        if(_nativeHandle != 0){
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    @Override
    public void close() throws IOException {
        dispose();
    }

    @Override
    protected void finalize() throws Throwable{
        super.finalize();
        dispose();
    }

    @Override
    public int read() throws IOException {
        return read(_nativeHandle);
    }
}
