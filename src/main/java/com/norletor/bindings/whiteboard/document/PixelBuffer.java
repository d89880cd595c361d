/*
 * Wraps a natively allocated block as a direct ByteBuffer, so that pixels can be written from Java
 * and passed to native code. Dispose or finalization frees the block unless takeOwnership has
 * already handed it out.
 */
package com.norletor.bindings.whiteboard.document;

import java.nio.ByteBuffer;

public class PixelBuffer {
    private ByteBuffer _byteBuffer;
    private long _nativeBuffer = 0;

    public PixelBuffer(int capacity) {
        _nativeBuffer = allocateByteBufferBacking(capacity);
        _byteBuffer = allocateDirectByteBuffer(_nativeBuffer);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        this.dispose();
    }

    public void dispose() {
        if (_nativeBuffer != 0) {
            freeByteBufferBacking(_nativeBuffer);
            _nativeBuffer = 0;
        }
    }

    public ByteBuffer getByteBuffer() {
        return _byteBuffer;
    }

    /**
     * Both fields are cleared so that dispose and finalization no longer free the block, and the
     * caller then owns it.
     */
    public long takeOwnership() {
        long nativeBuffer = _nativeBuffer;
        _byteBuffer = null;
        _nativeBuffer = 0;
        return nativeBuffer;
    }

    private static native long allocateByteBufferBacking(long capacity);
    private static native void freeByteBufferBacking(long nativeBuffer);
    private static native ByteBuffer allocateDirectByteBuffer(long nativeBuffer);
}
