/*
 * Wraps a native document, held as a long handle, behind the asynchronous IDocumentGateway
 * methods. Each public method builds a FutureTask whose body splits UUIDs into most and least
 * significant long pairs, takes this object's monitor, checks the handle through liveNativeHandle
 * and calls the matching static native method. Record reads also wrap the returned long in a Cwb
 * handle tagged with the record version. The task is handed to the whiteboard method runner and
 * returned as the caller's Future. dispose and every task body synchronize on the same monitor, so
 * the handle is freed only between native calls, and a zero handle marks the bridge as disposed.
 */
package com.norletor.bindings.whiteboard.document;

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.AnnotationRecordListHandle;
import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle;
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordListHandle;
import com.norletor.bindings.cwbdocument.CwbPageRecordHandle;
import com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandle;
import com.norletor.bindings.cwbdocument.PageRecordHandle;
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle;
import com.norletor.bindings.cwbdocument.RecordVersion;
import com.norletor.bindings.whiteboard.IAnnotationList;
import com.norletor.bindings.whiteboard.IWhiteboardMethodRunner;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * JNI Bridge for exposing native CWB methods to the Java layer.
 * Every operation is executed on the whiteboard thread.
 */
public class DocumentGatewayBridge implements IDocumentGateway {

    /**
     * Address of the native document, passed as the first argument of every native call, with zero
     * as the disposed sentinel tested by liveNativeHandle and dispose. After construction it is
     * read and written only under this object's monitor.
     */
    private long _nativeHandle;
    /**
     * Records the listener most recently installed by setImageLoadingListener, and is written only
     * after the native registration has returned. Being an AtomicReference, the write made by the
     * task is visible to other threads without taking the bridge's lock.
     */
    private AtomicReference<IImageLoadingListener> _imageLoadingListener = new AtomicReference<IImageLoadingListener>();
    private IWhiteboardMethodRunner _whiteboardMethodRunner;
    /**
     * The loader is what gets registered natively as the image loading listener, while the
     * caller's listener is set on the loader; dispose detaches the loader's listener.
     */
    private ImageAssetLoader _imageAssetLoader;
    /**
     * Record format version, passed unchanged as the last argument of every native call and
     * converted with RecordVersion.Companion.from when returned records are wrapped, so reads and
     * writes agree on the version.
     */
    private int _cwbRecordVersion;

    /**
     * Stores the collaborators without calling native code. The handle must be non-zero for any
     * task to succeed, because liveNativeHandle rejects zero.
     */
    public DocumentGatewayBridge(long nativeHandle, ImageAssetLoader imageAssetLoader, IWhiteboardMethodRunner whiteboardMethodRunner, int cwbRecordVersion) {
        _nativeHandle = nativeHandle;
        _whiteboardMethodRunner = whiteboardMethodRunner;
        _imageAssetLoader  = imageAssetLoader;
        _cwbRecordVersion  = cwbRecordVersion;
    }

    /**
     * dispose should get called before finalize but this is just in case it isn't
     */
    @Override
    protected void finalize() throws Throwable {
        // Runs the superclass finalizer first and then releases native resources; dispose checks
        // for a zero handle, so a finalize after an explicit dispose does not free the native
        // document a second time.
        super.finalize();
        dispose();
    }

    /**
     * The first call frees the native document and zeroes the handle, and later calls only clear
     * the loader's listener again. Because the method is synchronized, it waits for any task that
     * is inside its synchronized native call, and tasks that run afterwards fail in
     * liveNativeHandle.
     */
    public synchronized void dispose() {
        // Copies the field to a local before the null test, so the check and the call use the same
        // reference.
        ImageAssetLoader imageAssetLoader = _imageAssetLoader;
        if (imageAssetLoader != null) {
            imageAssetLoader.setImageLoadingListener(null);
        }
        if (_nativeHandle != 0) {
            freeNativeHandle(_nativeHandle, _cwbRecordVersion);
            // Zeroing after the free is what makes later tasks fail fast instead of passing a
            // freed address to native code.
            _nativeHandle = 0;
        }
    }

    /**
     * The handle for a queued task's native call; the caller holds this bridge's lock, so dispose
     * cannot free it during the call. A task that runs after dispose fails instead.
     */
    private long liveNativeHandle() {
        if (_nativeHandle == 0) {
            // The exception leaves the task's call method, so FutureTask stores it and the
            // Future's get rethrows it wrapped in an ExecutionException; for example, a queued
            // insertPageRecord that runs after dispose ends this way.
            throw new IllegalStateException("Native handle has been disposed");
        }
        return _nativeHandle;
    }

    @Override
    public Future<Void> setImageLoadingListener(final IImageLoadingListener listener) {
        // The body runs when the runner executes the task, not on the caller's thread. The
        // returned Future completes once the loader, the native registration and the recorded
        // listener have all been set.
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Set on the loader outside the lock and before the native call, so the loader
                // already holds the new listener when it is registered natively; this step touches
                // no native handle.
                _imageAssetLoader.setImageLoadingListener(listener);
                synchronized (DocumentGatewayBridge.this) {
                    // Passes the loader, not the caller's listener, as the native listener
                    // argument.
                    setImageLoadingListener(liveNativeHandle(), _imageAssetLoader, _cwbRecordVersion);
                }
                // Reached only if the native call did not throw, so on a disposed bridge the
                // previously recorded listener stays in place.
                _imageLoadingListener.set(listener);
                return null;
            }
        });
        // Hands the task to the runner and returns it at once; callers that need the result or an
        // error must call get on the Future.
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<Void> insertAnnotationRecord(final AnnotationRecordHandle annotationRecordHandle, final UUID pageId, final boolean addToUndoRedoStack) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Java evaluates arguments left to right, so on a disposed bridge
                    // liveNativeHandle throws before release() is called and the record handle is
                    // left untouched. The page UUID travels as two longs; for example, a page id
                    // whose most significant bits are 1 and least significant bits are 2 is passed
                    // as pageIdMsb 1 and pageIdLsb 2.
                    insertAnnotationRecord(liveNativeHandle(), annotationRecordHandle.release(), pageId.getMostSignificantBits(), pageId.getLeastSignificantBits(), addToUndoRedoStack, _cwbRecordVersion);
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<Void> insertAnnotationRecordForPageStyle(final AnnotationRecordHandle annotationRecordHandle, final UUID pageStyleId) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Same flow as insertAnnotationRecord, but keyed by a page style id pair and
                    // with no undo/redo flag.
                    insertAnnotationRecordForPageStyle(liveNativeHandle(), annotationRecordHandle.release(), pageStyleId.getMostSignificantBits(), pageStyleId.getLeastSignificantBits(), _cwbRecordVersion);
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<Void> updateAnnotationRecord(final AnnotationRecordHandle annotationRecordHandle, final UUID pageId, final boolean addToUndoRedoStack) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Mirrors insertAnnotationRecord, including releasing the handle only after
                    // the live-handle check succeeds.
                    updateAnnotationRecord(liveNativeHandle(), annotationRecordHandle.release(), pageId.getMostSignificantBits(), pageId.getLeastSignificantBits(), addToUndoRedoStack, _cwbRecordVersion);
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<Void> updateAnnotationRecordForPageStyle(final AnnotationRecordHandle annotationRecordHandle, final UUID pageStyleId) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    updateAnnotationRecordForPageStyle(liveNativeHandle(), annotationRecordHandle.release(), pageStyleId.getMostSignificantBits(), pageStyleId.getLeastSignificantBits(), _cwbRecordVersion);
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<Void> removeAnnotationRecord(final UUID annotationId, final UUID pageId, final boolean addToUndoRedoStack) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Identifies the annotation by id alone, so no record handle is released. The
                    // annotation id pair comes before the page id pair, matching the native
                    // parameter order.
                    removeAnnotationRecord(liveNativeHandle(), annotationId.getMostSignificantBits(), annotationId.getLeastSignificantBits(), pageId.getMostSignificantBits(), pageId.getLeastSignificantBits(), addToUndoRedoStack, _cwbRecordVersion);
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<Void> removeAnnotationRecordForPageStyle(final UUID annotationId, final UUID pageStyleId) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Style variant of removeAnnotationRecord: the annotation pair comes first,
                    // then the style pair, and there is no undo/redo flag.
                    removeAnnotationRecordForPageStyle(liveNativeHandle(), annotationId.getMostSignificantBits(), annotationId.getLeastSignificantBits(), pageStyleId.getMostSignificantBits(), pageStyleId.getLeastSignificantBits(), _cwbRecordVersion);
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<Void> removeAllAnnotationRecordsForPageStyle(final UUID pageStyleId) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Takes only the style id pair; no annotation ids are involved.
                    removeAllAnnotationRecordsForPageStyle(liveNativeHandle(), pageStyleId.getMostSignificantBits(), pageStyleId.getLeastSignificantBits(), _cwbRecordVersion);
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<Void> insertPageRecord(final PageRecordHandle pageRecordHandle, final boolean addToUndoRedoStack) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // No page id is passed; the native side receives only the released record
                    // handle and the undo/redo flag.
                    insertPageRecord(liveNativeHandle(), pageRecordHandle.release(), addToUndoRedoStack, _cwbRecordVersion);
                }
                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<Boolean> removePage(final UUID page_id, final boolean addToUndoRedoStack) {
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Returns from inside the synchronized block, so the lock is released on
                    // return. The native boolean is autoboxed into the Future's Boolean result.
                    return removePage(liveNativeHandle(), page_id.getMostSignificantBits(), page_id.getLeastSignificantBits(), addToUndoRedoStack, _cwbRecordVersion);
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * @param pageRecordHandle the new page record metadata.
     */
    @Override
    public Future<Void> updatePageRecordMetadata(final UUID pageId, final PageRecordHandle pageRecordHandle, final boolean addToUndoRedoStack) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Argument order differs from the annotation methods: the page id pair comes
                    // before the released record handle.
                    updatePageRecordMetadata(liveNativeHandle(), pageId.getMostSignificantBits(), pageId.getLeastSignificantBits(), pageRecordHandle.release(), addToUndoRedoStack, _cwbRecordVersion);
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * @param pageStyleRecordHandle The page style record
     */
    @Override
    public Future<Void> insertPageStyleRecord(final PageStyleRecordHandle pageStyleRecordHandle) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // A null style handle makes the task do nothing and complete normally with null.
                // In the other insert methods, a null handle instead makes get throw an
                // ExecutionException that wraps a NullPointerException.
                if (pageStyleRecordHandle != null) {
                    synchronized (DocumentGatewayBridge.this) {
                        insertPageStyleRecord(liveNativeHandle(), pageStyleRecordHandle.release(), _cwbRecordVersion);
                    }
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * @param page_style_id the UUID of the page style record
     */
    @Override
    public Future<Boolean> removePageStyle(final UUID page_style_id) {
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // The native boolean becomes the Future's Boolean result; the style is
                    // identified only by its id pair.
                    return removePageStyle(liveNativeHandle(), page_style_id.getMostSignificantBits(), page_style_id.getLeastSignificantBits(), _cwbRecordVersion);
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<PageRecordHandle> getPageRecord(final UUID page_id) {
        FutureTask<PageRecordHandle> task = new FutureTask<PageRecordHandle>(new Callable<PageRecordHandle>() {
            @Override
            public PageRecordHandle call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Wraps the raw native record address in a CwbPageRecordHandle tagged with the
                    // bridge's record version, so the caller receives a typed handle rather than a
                    // bare long.
                    return new CwbPageRecordHandle(getPageRecord(liveNativeHandle(), page_id.getMostSignificantBits(), page_id.getLeastSignificantBits(), _cwbRecordVersion), RecordVersion.Companion.from(_cwbRecordVersion));
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * @param page_style_id the UUID of the page style record
     */
    @Override
    public Future<Boolean> pageStyleRecordExists(final UUID page_style_id) {
        FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // A read-only query that returns the native boolean autoboxed; it changes no
                    // records.
                    return pageStyleRecordExists(liveNativeHandle(), page_style_id.getMostSignificantBits(), page_style_id.getLeastSignificantBits(), _cwbRecordVersion);
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * @param page_style_id A page style id
     */
    @Override
    public Future<Long> getPageStyleAnnotationCount(final UUID page_style_id) {
        FutureTask<Long> task = new FutureTask<Long>(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // The native long count is autoboxed to Long; for example, the result is 3
                    // when three annotations reference the style.
                    return getPageStyleAnnotationCount(liveNativeHandle(), page_style_id.getMostSignificantBits(), page_style_id.getLeastSignificantBits(), _cwbRecordVersion);
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<AnnotationRecordListHandle> getAnnotationRecords(final UUID page_id) {
        FutureTask<AnnotationRecordListHandle> task = new FutureTask<AnnotationRecordListHandle>(new Callable<AnnotationRecordListHandle>() {
            @Override
            public AnnotationRecordListHandle call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // The native call returns the address of a record list, which is wrapped in a
                    // CwbAnnotationRecordListHandle with the same record version.
                    return new CwbAnnotationRecordListHandle(getAnnotationRecords(liveNativeHandle(), page_id.getMostSignificantBits(), page_id.getLeastSignificantBits(), _cwbRecordVersion), RecordVersion.Companion.from(_cwbRecordVersion));
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<AnnotationRecordListHandle> getAnnotationTextRecords(final UUID page_id) {
        FutureTask<AnnotationRecordListHandle> task = new FutureTask<AnnotationRecordListHandle>(new Callable<AnnotationRecordListHandle>() {
            @Override
            public AnnotationRecordListHandle call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Same flow as getAnnotationRecords, but calls the native text-records query
                    // for the page.
                    return new CwbAnnotationRecordListHandle(getAnnotationTextRecords(liveNativeHandle(), page_id.getMostSignificantBits(), page_id.getLeastSignificantBits(), _cwbRecordVersion), RecordVersion.Companion.from(_cwbRecordVersion));
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * @param page_style_id A page style id
     */
    @Override
    public Future<AnnotationRecordListHandle> getStyleAnnotationRecords(final UUID page_style_id) {
        FutureTask<AnnotationRecordListHandle> task = new FutureTask<AnnotationRecordListHandle>(new Callable<AnnotationRecordListHandle>() {
            @Override
            public AnnotationRecordListHandle call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Same wrapping as getAnnotationRecords, but queried by a page style id pair
                    // instead of a page id.
                    return new CwbAnnotationRecordListHandle(getStyleAnnotationRecords(liveNativeHandle(), page_style_id.getMostSignificantBits(), page_style_id.getLeastSignificantBits(), _cwbRecordVersion), RecordVersion.Companion.from(_cwbRecordVersion));
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * Sets the background style for the specified page.
     *
     * @param pageId the page to modify
     * @param backgroundBrush the new brush asset.
     * @param addToUndoRedoStack The change is being added to the undo redo stack
     */
    @Override
    public Future<Void> changePageStyle(final UUID pageId, final Brush backgroundBrush, final boolean addToUndoRedoStack) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // The Brush object itself crosses JNI as an object argument rather than as an
                    // id or a handle.
                    changePageStyle(liveNativeHandle(), pageId.getMostSignificantBits(), pageId.getLeastSignificantBits(), backgroundBrush, addToUndoRedoStack, _cwbRecordVersion);
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<Void> changePageStyle(final UUID pageId, final UUID pageStyleId, final boolean addToUndoRedoStack) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // The UUID overload calls the separately named native changePageStyle2,
                    // passing the page id pair and then the style id pair, so it selects an
                    // existing style by id instead of supplying a brush.
                    changePageStyle2(liveNativeHandle(), pageId.getMostSignificantBits(), pageId.getLeastSignificantBits(), pageStyleId.getMostSignificantBits(), pageStyleId.getLeastSignificantBits(), addToUndoRedoStack, _cwbRecordVersion);
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * @param page_style_id A page style id
     */
    @Override
    public Future<PageStyleRecordHandle> getPageStyleRecord(final UUID page_style_id) {
        FutureTask<PageStyleRecordHandle> task = new FutureTask<PageStyleRecordHandle>(new Callable<PageStyleRecordHandle>() {
            @Override
            public PageStyleRecordHandle call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Wraps the returned native address in a CwbPageStyleRecordHandle with the
                    // bridge's record version.
                    return new CwbPageStyleRecordHandle(getPageStyleRecord(liveNativeHandle(), page_style_id.getMostSignificantBits(), page_style_id.getLeastSignificantBits(), _cwbRecordVersion), RecordVersion.Companion.from(_cwbRecordVersion));
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    @Override
    public Future<AnnotationRecordHandle> getAnnotationRecord(final UUID page_id, final UUID annotation_id) {
        FutureTask<AnnotationRecordHandle> task = new FutureTask<AnnotationRecordHandle>(new Callable<AnnotationRecordHandle>() {
            @Override
            public AnnotationRecordHandle call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Here the page id pair precedes the annotation id pair, the reverse of
                    // removeAnnotationRecord.
                    return new CwbAnnotationRecordHandle(getAnnotationRecord(liveNativeHandle(), page_id.getMostSignificantBits(), page_id.getLeastSignificantBits(), annotation_id.getMostSignificantBits(), annotation_id.getLeastSignificantBits(), _cwbRecordVersion), RecordVersion.Companion.from(_cwbRecordVersion));
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * @param page_style_id A page style id
     * @param annotation_id An annotation id
     */
    @Override
    public Future<AnnotationRecordHandle> getStyleAnnotationRecord(final UUID page_style_id, final UUID annotation_id) {
        FutureTask<AnnotationRecordHandle> task = new FutureTask<AnnotationRecordHandle>(new Callable<AnnotationRecordHandle>() {
            @Override
            public AnnotationRecordHandle call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // Same ordering as getAnnotationRecord, with a page style id pair in place of
                    // the page pair.
                    return new CwbAnnotationRecordHandle(getStyleAnnotationRecord(liveNativeHandle(), page_style_id.getMostSignificantBits(), page_style_id.getLeastSignificantBits(), annotation_id.getMostSignificantBits(), annotation_id.getLeastSignificantBits(), _cwbRecordVersion), RecordVersion.Companion.from(_cwbRecordVersion));
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * Retrieve a list of annotations
     * @param annotationIds an array of annotation id's
     * @return a data structure with information about the supplied set of annotations.
     */
    @Override
    public Future<IAnnotationList> getAnnotationList(final UUID page_id, final UUID[] annotationIds) {
        FutureTask<IAnnotationList> task = new FutureTask<IAnnotationList>(new Callable<IAnnotationList>() {
            @Override
            public IAnnotationList call() throws Exception {
                // Builds two parallel arrays in which index i holds the halves of
                // annotationIds[i]; for example, ids {A, B} give msb {A.msb, B.msb} and lsb
                // {A.lsb, B.lsb}. An empty input sends two zero-length arrays, and a null element
                // throws a NullPointerException inside the task.
                long[] annotationIdsMsb = new long[annotationIds.length];
                long[] annotationIdsLsb = new long[annotationIds.length];

                // ix is incremented only on the lsb write, so both arrays use the same index for
                // each id.
                int ix=0;
                for(UUID annotationId : annotationIds) {
                    annotationIdsMsb[ix]=annotationId.getMostSignificantBits();
                    annotationIdsLsb[ix++]=annotationId.getLeastSignificantBits();
                }
                // The conversion above runs before the lock is taken, so the lock is held only for
                // the native call.
                synchronized (DocumentGatewayBridge.this) {
                    // Native code builds and returns the IAnnotationList object directly; no
                    // version-tagged wrapper is applied.
                    return getAnnotationList(liveNativeHandle(), page_id.getMostSignificantBits(), page_id.getLeastSignificantBits(), annotationIdsMsb, annotationIdsLsb, _cwbRecordVersion);
                }
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * Clears a property of an annotation.
     *
     * @param annotation_id the id of the annotation to modify
     * @param page_id the page that the annotation is on.
     * @param property the property to clear.
     * @param addToUndoRedoStack whether the change is added to the undo redo stack
     */
    @Override
    public Future<Void> clearAnnotationProperty(final UUID annotation_id, final UUID page_id, final String property, final boolean addToUndoRedoStack) {
        FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                synchronized (DocumentGatewayBridge.this) {
                    // The property name is passed as a Java String, and the native side decides
                    // which property it names.
                    clearAnnotationProperty(liveNativeHandle(), annotation_id.getMostSignificantBits(), annotation_id.getLeastSignificantBits(), page_id.getMostSignificantBits(), page_id.getLeastSignificantBits(), property, addToUndoRedoStack, _cwbRecordVersion);
                }
                return null;
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    /**
     * Every native entry point is static, takes the document handle first and the record version
     * last, and so reaches instance state only through its arguments.
     */
    private native static void setImageLoadingListener(long nativeHandle, IImageLoadingListener imageLoadingListener, int cwbRecordVersion);

    private native static void insertAnnotationRecord(long nativeHandle, long annotationRecordHandle, long pageIdMsb, long pageIdLsb, boolean addToUndoRedoStack, int cwbRecordVersion);
    private native static void insertAnnotationRecordForPageStyle(long nativeHandle, long annotationRecordHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion);

    private native static void updateAnnotationRecord(long nativeHandle, long annotationRecordHandle, long pageIdMsb, long pageIdLsb, boolean addToUndoRedoStack, int cwbRecordVersion);
    private native static void updateAnnotationRecordForPageStyle(long nativeHandle, long annotationRecordHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion);

    private native static void removeAnnotationRecord(long nativeHandle, long annotationIdMsb, long annotationIdLsb, long pageIdMsb, long pageIdLsb, boolean addToUndoRedoStack, int cwbRecordVersion);
    private native static void removeAnnotationRecordForPageStyle(long nativeHandle, long annotationIdMsb, long annotationIdLsb, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion);
    private native static void removeAllAnnotationRecordsForPageStyle(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion);

    // Returns the number of annotations that reference this page style
    private native static long getPageStyleAnnotationCount(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion);

    private native static void insertPageRecord(long nativeHandle, long pageRecordHandle, boolean addToUndoRedoStack, int cwbRecordVersion);
    private native static boolean removePage(long nativeHandle, long pageIdMsb, long pageIdLsb, boolean addToUndoRedoStack, int cwbRecordVersion);
    private native static void updatePageRecordMetadata(long nativeHandle, long pageIdMsb, long pageIdLsb, long pageRecordHandle, boolean addToUndoRedoStack, int cwbRecordVersion);
    private native static void insertPageStyleRecord(long nativeHandle, long pageStyleRecordHandle, int cwbRecordVersion);
    private native static boolean removePageStyle(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion);

    /**
     * Returns a native record address, which getPageRecord(UUID) wraps in a CwbPageRecordHandle.
     */
    private native static long getPageRecord(long nativeHandle, long pageIdMsb, long pageIdLsb, int cwbRecordVersion);

    // Check against the list of page style records that we have
    private native static boolean pageStyleRecordExists(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion);

    private native static long getAnnotationRecords(long nativeHandle, long pageIdMsb, long pageIdLsb, int cwbRecordVersion);

    private native static long getAnnotationTextRecords(long nativeHandle, long pageIdMsb, long pageIdLsb, int cwbRecordVersion);

    private native static long getStyleAnnotationRecords(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion);

    private native static long getPageStyleRecord(long nativeHandle, long pageStyleIdMsb, long pageStyleIdLsb, int cwbRecordVersion);
    private native static long getAnnotationRecord(long nativeHandle, long page_idMsb, long page_idLsb, long annotation_idMsb, long annotation_idLsb, int cwbRecordVersion);
    private native static long getStyleAnnotationRecord(long nativeHandle, long page_style_idMsb, long page_style_idLsb, long annotation_idMsb, long annotation_idLsb, int cwbRecordVersion);
    /**
     * Unlike the other queries, this one returns a Java object built by native code rather than a
     * long address.
     */
    private native static IAnnotationList getAnnotationList(long nativeHandle, long pageIdMsb, long pageIdLsb, long[] annotationIdsMsb, long[] annotationIdsLsb, int cwbRecordVersion);
    private native static void clearAnnotationProperty(long nativeHandle, long annotationIdMsb, long annotationIdLsb, long pageIdMsb, long pageIdLsb, String property, boolean addToUndoRedoStack, int cwbRecordVersion);
    /**
     * Called only from dispose, and only while the handle is non-zero.
     */
    private native static void freeNativeHandle(long nativeHandle, int cwbRecordVersion);
    private native static void changePageStyle(long nativeHandle, long pageIdMsb, long pageIdLsb, Brush backgroundBrush, boolean addToUndoRedoStack, int cwbRecordVersion);
    private native static void changePageStyle2(long nativeHandle, long pageIdMsb, long pageIdLsb, long pageStyleIdMsb, long pageStyleIdLsb, boolean addToUndoRedoStack, int cwbRecordVersion);
}
