/*
 * Wraps a native document and hands out child bridges that it creates lazily from handles the
 * native document returns. These are one document gateway for each record version 1 to 3, a
 * command manager and a page scaler. The document owns these children, and dispose releases them
 * before freeing its own handle. The child getters run on the calling thread. Listener,
 * brush-pattern and bitmap-reload calls are queued as FutureTasks on the whiteboard runner, take
 * this bridge's monitor around the native call, and fail with IllegalStateException once the
 * bridge is disposed.
 */
package com.norletor.bindings.whiteboard.document;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.norletor.bindings.cwbdocument.CWBRecordType;
import com.norletor.bindings.whiteboard.IWhiteboardMethodRunner;
import com.norletor.bindings.whiteboard.ImageAssetRepository;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class DocumentBridge implements IDocument {

    private long _nativeHandle = 0;
    /**
     * Each gateway field stays null until its record version is first requested, and becomes null
     * again on dispose.
     */
    private DocumentGatewayBridge _gatewayV1;
    private DocumentGatewayBridge _gatewayV2;
    private DocumentGatewayBridge _gatewayV3;
    private CommandManagerBridge _commandmanager;
    private PageScalerBridge _pageScaler;

    /**
     * Keyed by record version, so setting a listener for a version that already has one replaces
     * the earlier entry.
     */
    private SparseArray<IDocumentChangedListener> _documentChangedListeners = new SparseArray<IDocumentChangedListener>();
    private IWhiteboardMethodRunner _whiteboardMethodRunner;

    /**
     * Shared by every gateway, each of which wraps it in its own ImageAssetLoader.
     */
    ImageAssetRepository _imageAssetRepository;

    public DocumentBridge(long handle, ImageAssetRepository imageAssetRepository,
            IWhiteboardMethodRunner whiteboardMethodRunner) {
        _nativeHandle = handle;
        _imageAssetRepository = imageAssetRepository;
        _whiteboardMethodRunner = whiteboardMethodRunner;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {

        super.finalize();

        dispose();
    }

    /**
     * Children are disposed first and the document handle last, and every reference is nulled or
     * zeroed, so a second dispose or a later finalize releases nothing twice.
     */
    public synchronized void dispose() {

        if (_gatewayV1 != null) {
            _gatewayV1.dispose();
            _gatewayV1 = null;
        }

        if (_gatewayV2 != null) {
            _gatewayV2.dispose();
            _gatewayV2 = null;
        }

        if (_gatewayV3 != null) {
            _gatewayV3.dispose();
            _gatewayV3 = null;
        }

        if (_commandmanager != null) {
            _commandmanager.dispose();
            _commandmanager = null;
        }

        if (_pageScaler != null) {
            _pageScaler.dispose();
            _pageScaler = null;
        }

        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle);
            _nativeHandle = 0;
        }
    }

    /**
     * The handle for a queued task's native call; the caller holds this bridge's lock, so dispose
     * cannot free it during the call. A task that runs after dispose fails instead.
     */
    private long liveNativeHandle() {
        if (_nativeHandle == 0) {
            throw new IllegalStateException("Native handle has been disposed");
        }
        return _nativeHandle;
    }

    @Override
    public IDocumentGateway getDocumentGateway() {

        // Uses the V1 record type's version, so this equals getDocumentGateway with that version.
        return getDocumentGateway(CWBRecordType.CWBRecordTypeV1.getVersion());
    }

    @Override
    public IDocumentGateway getDocumentGateway(int cwbRecordVersion) {
        
        // One gateway is created lazily and cached per record version
        if (cwbRecordVersion == 1) { // V1
            // The native gateway is requested only on the first call for this version; later calls
            // return the cached bridge. The same pattern repeats for versions 2 and 3.
            if (_gatewayV1 == null) {
                long handle = getDocumentGateway(_nativeHandle, cwbRecordVersion);
                _gatewayV1 = new DocumentGatewayBridge(handle,
                        new ImageAssetLoader(_imageAssetRepository),
                        _whiteboardMethodRunner,
                        cwbRecordVersion);
            }

            return _gatewayV1;
        }
        else if (cwbRecordVersion == 2) { // V2
            if (_gatewayV2 == null) {
                long handle = getDocumentGateway(_nativeHandle, cwbRecordVersion);
                _gatewayV2 = new DocumentGatewayBridge(handle,
                        new ImageAssetLoader(_imageAssetRepository),
                        _whiteboardMethodRunner,
                        cwbRecordVersion);
            }

            return _gatewayV2;
        }
        else if (cwbRecordVersion == 3) { // V3
            if (_gatewayV3 == null) {
                long handle = getDocumentGateway(_nativeHandle, cwbRecordVersion);
                _gatewayV3 = new DocumentGatewayBridge(handle,
                        new ImageAssetLoader(_imageAssetRepository),
                        _whiteboardMethodRunner,
                        cwbRecordVersion);
            }

            return _gatewayV3;
        }

        // Any version other than 1, 2 or 3 makes no native call and returns null;
        // getDocumentGateway(4), for example, gives null.
        return null;
    }

    @Override
    public ICommandManager getCommandManager() {

        // Built on first request from the handle the native document returns, then reused until
        // dispose.
        if (_commandmanager == null) {

            long handle = getCommandManager(_nativeHandle);
            _commandmanager = new CommandManagerBridge(handle, _whiteboardMethodRunner);
        }

        return _commandmanager;

    }

    @Override
    public IPageScaler getPageScaler() {

        if (_pageScaler == null) {
            long handle = getPageScaler(_nativeHandle);
            _pageScaler = new PageScalerBridge(handle, _whiteboardMethodRunner);
        }

        return _pageScaler;

    }

    @Override
    public Future<Void> setDocumentChangedListener(IDocumentChangedListener listener) {

        // Registers the listener for the V1 record version only.
        return setDocumentChangedListener(listener, CWBRecordType.CWBRecordTypeV1.getVersion());
    }

    @Override
    public Future<Void> setDocumentChangedListener(final IDocumentChangedListener listener, final int cwbRecordVersion) {

        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                synchronized (DocumentBridge.this) {
                    setDocumentChangedListener(liveNativeHandle(), listener, cwbRecordVersion);
                }
                // The map is updated only after the native call returns, so if registration
                // throws, the previous entry for that version stays.
                _documentChangedListeners.put(cwbRecordVersion, listener);
                return null;
            };
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Void> addBrushPattern(final Bitmap bitmap) {

        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                // The buffer is sized from the bitmap's allocation, and the pixel copy happens
                // before the lock is taken, so the monitor is not held while copying. For a 100 by
                // 50 ARGB_8888 bitmap with an exact allocation, that is 20000 bytes.
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getAllocationByteCount());
                bitmap.copyPixelsToBuffer(buffer);
                synchronized (DocumentBridge.this) {
                    // The heap buffer's backing array goes to native code along with the width and
                    // height.
                    addBrushPattern(liveNativeHandle(), bitmap.getWidth(), bitmap.getHeight(), buffer.array());
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    @Override
    public Future<Void> reloadAnnotationBitmapPixelDataInCurrentPage(final List<UUID> image_resource_id_list) {

        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                synchronized (DocumentBridge.this) {
                    // The list reference is captured when the method is called but read only when
                    // the task runs, so changes made in between are seen by the native side.
                    reloadAnnotationBitmapPixelDataInCurrentPage(liveNativeHandle(), image_resource_id_list);
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);

        return task;
    }

    private static native long getDocumentGateway(long nativehandle, int cwbRecordVersion);

    private static native long getCommandManager(long nativehandle);

    private static native long getPageScaler(long nativehandle);

    private static native void setDocumentChangedListener(long nativehandle, IDocumentChangedListener listener, int cwbRecordVersion);

    private static native void addBrushPattern(long nativehandle, int width, int height, byte[] pixelBytes);

    private static native void reloadAnnotationBitmapPixelDataInCurrentPage(long nativehandle,
            List<UUID> image_resource_id_list);

    private static native void freeNativeHandle(long nativehandle);
}
