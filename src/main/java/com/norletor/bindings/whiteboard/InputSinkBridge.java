/*
 * Forwards touch input and pen settings to a native whiteboard handle, running the native input
 * calls on the whiteboard thread through IWhiteboardMethodRunner. handleTouchContacts queues a
 * task that creates a native contact-frames context if none exists. The task brackets the batch
 * with begin and end calls and sends each frame through a visitor to the matching down, up or move
 * handler. It then recycles the contacts. The pen intensity scalar provider is applied on the
 * whiteboard thread with a default fallback. The processed-touch metadata provider bridge is
 * created lazily once. dispose frees the context and that bridge.
 */
package com.norletor.bindings.whiteboard;

import android.os.SMARTBuild;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public class InputSinkBridge implements IInputSink {

    private long _nativeHandle;
    /**
     * Native frame-handling context; 0 means not yet created. It is created on the whiteboard
     * thread in handleTouchContacts and freed by dispose.
     */
    private long _handleContactFramesContext;
    private IProfilingDataCollector _profilingDataCollector;
    private IWhiteboardMethodRunner _whiteboardMethodRunner;
    /**
     * Used whenever setProvider gets null; replaced by the SilkRoad variant on those devices.
     */
    private IHardwarePenContactIntensityScalarProvider _defaultHWPenContactIntensityScalarProvider;
    /**
     * Holds the provider last applied natively; empty until the constructor's queued setProvider
     * task has run.
     */
    private AtomicReference<IHardwarePenContactIntensityScalarProvider> _hardwarePenContactIntensityScalarProvider;
    private AtomicReference<ProcessedTouchContactMetadataProviderBridge> _processedTouchContactMetadataProviderBridge;
    /**
     * Reads _whiteboardMethodRunner on each execute, so assigning that field later in the
     * constructor is fine.
     */
    private Executor _whiteboardMethodExecutor;

    /**
     * The runner must accept work already during construction, because the constructor queues a
     * setProvider task on it.
     */
    public InputSinkBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner) {
        _handleContactFramesContext = 0;
        _nativeHandle = 0;
        _defaultHWPenContactIntensityScalarProvider = new DefaultHardwarePenContactIntensityScalarProvider();
        _hardwarePenContactIntensityScalarProvider = new AtomicReference<>();
        _processedTouchContactMetadataProviderBridge = new AtomicReference<>();
        _whiteboardMethodExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                _whiteboardMethodRunner.executeOnWhiteboardThread(command);
            }
        };

        _nativeHandle = nativeHandle;
        _whiteboardMethodRunner = whiteboardMethodRunner;

        // Install the SilkRoadHardwarePenContactIntensityScalarProvider for Silk Road (SR) devices.
        if (SMARTBuild.isSilkRoad()) {
            _defaultHWPenContactIntensityScalarProvider = new SilkRoadHardwarePenContactIntensityScalarProvider();
        }

        // Ensures an intensity scalar provider is set.
        this.setProvider(_defaultHWPenContactIntensityScalarProvider);
    }

    public void setProfilingDataCollector(IProfilingDataCollector collector) {
        _profilingDataCollector = collector;
    }

    /**
     * dispose is repeat-safe because it zeroes the context and clears the reference, so finalize
     * after an explicit dispose does nothing more.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        this.dispose();
    }

    /**
     * Frees the frame context and the metadata provider bridge; _nativeHandle itself is not freed
     * here.
     */
    public void dispose() {
        if (_handleContactFramesContext != 0) {
            freeHandleContactFramesContext(_handleContactFramesContext);
            _handleContactFramesContext = 0;
        }

        if (_processedTouchContactMetadataProviderBridge.get() != null) {
            _processedTouchContactMetadataProviderBridge.get().dispose();
            _processedTouchContactMetadataProviderBridge.set(null);
        }
    }

    /**
     * Firehose calls run on the caller's thread, not through the whiteboard runner.
     */
    public void startFirehoseMode() {
        startFirehoseMode(_nativeHandle);
    }

    public void stopFirehoseMode() {
        stopFirehoseMode(_nativeHandle);
    }

    /**
     * The future completes once the native side holds the provider; null selects the default. The
     * stored reference is set only after the native call, so the getter reflects what was applied.
     * For example, setProvider(null) on a SilkRoad device applies the SilkRoad provider.
     */
    public Future<Void> setProvider(final IHardwarePenContactIntensityScalarProvider scalarProvider) {
        FutureTask<Void> future = new FutureTask<>(new Callable<Void>() {
            @Override public Void call() {
                IHardwarePenContactIntensityScalarProvider provider = scalarProvider;
                if (provider == null) {
                    provider = _defaultHWPenContactIntensityScalarProvider;
                }
                setHardwarePenContactIntensityScalarProvider(_nativeHandle, provider);
                _hardwarePenContactIntensityScalarProvider.set(provider);

                return null;
            }
        });

        _whiteboardMethodRunner.executeOnWhiteboardThread(future);

        return future;
    }

    public IProcessedTouchContactMetadataProvider getProcessedTouchContactMetadataProvider() {
        // Two threads may both build an instance; compareAndSet keeps the first, the loser
        // disposes its own, and both return the stored one.
        if (_processedTouchContactMetadataProviderBridge.get() == null) {
            ProcessedTouchContactMetadataProviderBridge instance = new ProcessedTouchContactMetadataProviderBridge(getProcessedTouchContactMetadataProvider(_nativeHandle), _whiteboardMethodRunner);
            if (!_processedTouchContactMetadataProviderBridge.compareAndSet(null, instance)) {
                instance.dispose();
            }
        }

        return _processedTouchContactMetadataProviderBridge.get();
    }

    /**
     * Maps each frame kind to its native call using _handleContactFramesContext, so it must only
     * run inside handleTouchContacts after the context exists. Down frames also pass the hardware
     * tool metadata buffer; move frames pass their pointer count.
     */
    final MotionEventToTouchFramesConverter.TouchFrameBaseVisitor _touchFrameVisitor = new MotionEventToTouchFramesConverter.TouchFrameBaseVisitor() {
        @Override
        public void accept(MotionEventToTouchFramesConverter.ContactDownFrame frame) {
            handleContactDownFrame(_handleContactFramesContext, frame.contact.getByteBuffer(), frame.hardwareToolMetadata.getByteBuffer());
        }

        @Override
        public void accept(MotionEventToTouchFramesConverter.ContactUpFrame frame) {
            handleContactUpFrames(_handleContactFramesContext, frame.contact.getByteBuffer());
        }

        @Override
        public void accept(MotionEventToTouchFramesConverter.ContactMoveFrames frames) {
            handleContactMoveFrames(_handleContactFramesContext, frames.contacts.getByteBuffer(), frames.pointerCount);
        }
    };

    /**
     * Returns at once; all work runs later on the whiteboard thread, and the task recycles
     * contacts after the native calls, so the contacts belong to the task once passed. The
     * collector is re-read at the end, so one replaced mid-task may get only one of its two
     * callbacks.
     */
    public void handleTouchContacts(final MotionEventToTouchFramesConverter.TouchContacts contacts) {
        _whiteboardMethodExecutor.execute(() -> {
            IProfilingDataCollector collector = _profilingDataCollector;
            if (collector != null) {
                collector.onInputBegin();
            }

            if (_handleContactFramesContext == 0) {
                _handleContactFramesContext = createHandleContactFramesContext(_nativeHandle);
            }

            // Every batch, even one with no frames, gets a begin and an end call.
            beginHandleContactFrames(_handleContactFramesContext);

            for (MotionEventToTouchFramesConverter.TouchFrameBase touchFrame : contacts.contacts) {
                touchFrame.visit(_touchFrameVisitor);
            }

            endHandleContactFrames(_handleContactFramesContext);

            IProfilingDataCollector endCollector = _profilingDataCollector;
            if (endCollector != null) {
                endCollector.onInputEnd();
            }

            contacts.recycle();
        });
    }

    /**
     * Returns the live reference, so holders see providers applied later.
     */
    public AtomicReference<IHardwarePenContactIntensityScalarProvider> getHardwarePenContactIntensityScalarProvider() { return _hardwarePenContactIntensityScalarProvider; }

    private native static long getProcessedTouchContactMetadataProvider(long nativeHandle);
    private native static void setHardwarePenContactIntensityScalarProvider(long nativeHandle, IHardwarePenContactIntensityScalarProvider scalarProvider);
    private native static long createHandleContactFramesContext(long nativeHandle);
    private native static void freeHandleContactFramesContext(long handleContactFramesContext);
    private native static void startFirehoseMode(long nativeHandle);
    private native static void stopFirehoseMode(long nativeHandle);


    private native static void handleContactDownFrame(long nativeHandle, ByteBuffer contactFrame, ByteBuffer hardwareToolMetaData);
    private native static void handleContactUpFrames(long nativeHandle, ByteBuffer contactFrames);
    private native static void handleContactMoveFrames(long nativeHandle, ByteBuffer contactFrames, int count);
    private native static void beginHandleContactFrames(long nativeHandle);
    private native static void endHandleContactFrames(long nativeHandle);
}
