/*
 * Converts between native document records and JSON text through a native converter, whose handle
 * is created from a document version and a context. Every public conversion checks the handle
 * first. Use after close therefore raises IllegalStateException instead of reaching native code
 * with a zero handle. close can be called repeatedly and also runs from finalize, and
 * AutoCloseable lets try-with-resources release the document.
 */
package com.norletor.bindings.lppdocument;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class LppDocument implements AutoCloseable {
    @Override
    protected void finalize() {
        // Errors from close or Object.finalize are logged rather than thrown, because the runtime
        // ignores exceptions that escape a finalizer.
        try {
            close();
            super.finalize();
        } catch (Throwable e) {
            Log.e(TAG, "Error finalizing.", e);
        }
    }

    @Override
    public void close() throws Exception {
        // Zeroing the handle after destroying it makes repeat calls, including the one from
        // finalize, skip nativeDestroy.
        if (nativeHandle != 0) {
            nativeDestroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    private static final String TAG = "LppDocument";
    /**
     * Zero means destroyed, and throwIfClosed tests exactly this value.
     */
    private long nativeHandle;

    public LppDocument(LppVersion lppVersion, long lppContext) {
        // The enum's ordinal is what gets sent, so V1_4 goes as 0, V2_0 as 1 and V3_0 as 2.
        nativeHandle = nativeInitialize(lppVersion.ordinal(), lppContext);
    }

    public LppDocument(long lppContext) {
        // Defaults to the V1_4 format.
        this(LppVersion.V1_4, lppContext);
    }

    public String jsonFromRecordHandle(long recordHandle) {
        throwIfClosed();

        // The native side returns UTF-8 bytes, so decode them explicitly.
        return new String(
            nativeJsonFromRecordHandle(nativeHandle, recordHandle),
            Charset.forName("UTF-8")
        );
    }

    public String jsonPageMetaFromPageRecordHandle(long pageRecordHandle) {
        throwIfClosed();
        // Unlike jsonFromRecordHandle, this native call returns a Java String directly, so no
        // charset decoding happens here.
        return nativeJsonPageMetaFromPageRecordHandle(nativeHandle, pageRecordHandle);
    }

    public long recordHandleFromJson(String json) {
        throwIfClosed();
        return nativeRecordHandleFromJson(nativeHandle, json);
    }

    public long pageMetaFromJson(String json, long recordHandle) {
        throwIfClosed();
        return nativePageMetaFromJson(nativeHandle, json, recordHandle);
    }

    public void setUseFirebaseEncoding(boolean useFirebaseEncoding) {
        throwIfClosed();
        nativeSetUseFirebaseEncoding(nativeHandle, useFirebaseEncoding);
    }

    public long pageRecordHandle() {
        throwIfClosed();
        return nativePageRecordHandle(nativeHandle);
    }

    public String jsonPageStyleFromAnnotations(long pageHandle, ArrayList<Long> annotationHandles) {
        throwIfClosed();
        return nativeJsonPageStyleFromAnnotations(nativeHandle, pageHandle, annotationHandles);
    }

    public long styleFromJson(String json, ArrayList<Long> annotationHandles) {
        throwIfClosed();
        return nativeStyleFromJson(nativeHandle, json, annotationHandles);
    }

    public String jsonFromRecordListHandle(long recordListHandle) {
        throwIfClosed();
        return nativeJsonFromRecordListHandle(nativeHandle, recordListHandle);
    }

    private void throwIfClosed() {
        if (nativeHandle == 0) {
            throw new IllegalStateException("DocumentConverter is already closed.");
        }
    }

    private static native long nativeInitialize(int lppVersion, long lppContext);
    private static native void nativeDestroy(long nativeHandle);
    private static native String nativeJsonFromRecordListHandle(long nativeHandle, long recordListHandle);
    private static native byte[] nativeJsonFromRecordHandle(long nativeHandle, long recordHandle);
    private static native String nativeJsonPageMetaFromPageRecordHandle(long nativeHandle, long pageRecordHandle);
    private static native long nativeRecordHandleFromJson(long nativeHandle, String json);
    private static native long nativePageMetaFromJson(long nativeHandle, String json, long recordHandle);
    private static native void nativeSetUseFirebaseEncoding(long nativeHandle, boolean useFirebaseEncoding);
    private static native long nativePageRecordHandle(long nativeHandle);
    private static native long nativeStyleFromJson(long nativeHandle, String json, ArrayList<Long> recordHandles);
    private static native String nativeJsonPageStyleFromAnnotations(long nativeHandle, long pageMetaHandle, ArrayList<Long> recordHandles);

}
