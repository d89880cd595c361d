package com.norletor.bindings.whiteboard;

import android.graphics.PointF;
import android.graphics.RectF;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.smartgraphictypes.RectD;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Java side of the native workspace: the view onto one page of the whiteboard's document. Calls
 * that change or read the workspace are queued on the whiteboard thread and return Futures; the
 * sub-bridges are obtained from the workspace handle once and cached until dispose. The four
 * rendering calls at the end are made by WorkspaceViewRenderer on the GL thread, directly.
 */
public class WorkspaceBridge implements IWorkspace {

    private long _nativeHandle;
    private IWhiteboardMethodRunner _whiteboardMethodRunner;

    private ScreenShadeConfiguratorBridge _screenShadeConfigurator;
    private InputSinkBridge _inputSink;
    private TextEditorBridge _textEditor;
    private WorkspaceCoordinateMapperBridge _workspaceCoordinateMapper;
    private CanvasConfiguratorBridge _canvasConfigurator;
    private AnnotationEditingConfiguratorBridge _annotationEditingConfigurator;
    private ToolChanger2Bridge _toolChanger2;
    private ToolPropertiesQueryBridge _toolPropertiesQuery;
    private SelectionBoxConfiguratorBridge _selectionBoxConfigurator;
    private CanvasPanningZoomingStateProviderBridge _canvasPanningZoomingStateProvider;
    private NavigationControllerBridge _navigationController;

    public WorkspaceBridge(long nativeHandle, IWhiteboardMethodRunner whiteboardMethodRunner) {
        _nativeHandle = nativeHandle;
        _whiteboardMethodRunner = whiteboardMethodRunner;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        dispose();
    }

    /**
     * The sub-bridges are disposed before the workspace handle they came from is freed. Every
     * field is cleared, so a second call does nothing.
     */
    public synchronized void dispose() {
        if (_screenShadeConfigurator != null) {
            _screenShadeConfigurator.dispose();
            _screenShadeConfigurator = null;
        }
        if (_inputSink != null) {
            _inputSink.dispose();
            _inputSink = null;
        }
        if (_textEditor != null) {
            _textEditor.dispose();
            _textEditor = null;
        }
        if (_workspaceCoordinateMapper != null) {
            _workspaceCoordinateMapper.dispose();
            _workspaceCoordinateMapper = null;
        }
        if (_canvasConfigurator != null) {
            _canvasConfigurator.dispose();
            _canvasConfigurator = null;
        }
        if (_annotationEditingConfigurator != null) {
            _annotationEditingConfigurator.dispose();
            _annotationEditingConfigurator = null;
        }
        if (_toolChanger2 != null) {
            _toolChanger2.dispose();
            _toolChanger2 = null;
        }
        if (_toolPropertiesQuery != null) {
            _toolPropertiesQuery.dispose();
            _toolPropertiesQuery = null;
        }
        if (_selectionBoxConfigurator != null) {
            _selectionBoxConfigurator.dispose();
            _selectionBoxConfigurator = null;
        }
        if (_canvasPanningZoomingStateProvider != null) {
            _canvasPanningZoomingStateProvider.dispose();
            _canvasPanningZoomingStateProvider = null;
        }
        if (_navigationController != null) {
            _navigationController.dispose();
            _navigationController = null;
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

    /**
     * Queues the call on the whiteboard thread, where it runs holding this bridge's lock. The Future
     * completes with its result, or with the exception it threw; it never completes if the runner
     * never runs it.
     */
    private <T> Future<T> run(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(() -> {
            synchronized (this) {
                return call.call();
            }
        });
        _whiteboardMethodRunner.executeOnWhiteboardThread(task);
        return task;
    }

    private static IAnnotationList toAnnotationList(long annotationListHandle) {
        return annotationListHandle == 0 ? null : new AnnotationListBridge(annotationListHandle);
    }

    private static long toNativeHandle(IAnnotationList annotationList) {
        return annotationList == null ? 0 : ((AnnotationListBridge) annotationList).getNativeHandle();
    }

    //region Sub-bridges
    @Override
    public IScreenShadeConfigurator getScreenShadeConfigurator() {
        if (_screenShadeConfigurator == null) {
            _screenShadeConfigurator = new ScreenShadeConfiguratorBridge(getScreenShadeConfigurator(_nativeHandle), _whiteboardMethodRunner);
        }
        return _screenShadeConfigurator;
    }

    @Override
    public IInputSink getInputSink() {
        if (_inputSink == null) {
            _inputSink = new InputSinkBridge(getInputSink(_nativeHandle), _whiteboardMethodRunner);
        }
        return _inputSink;
    }

    @Override
    public ITextEditor getTextEditor() {
        if (_textEditor == null) {
            _textEditor = new TextEditorBridge(getTextEditor(_nativeHandle), _whiteboardMethodRunner);
        }
        return _textEditor;
    }

    @Override
    public IWorkspaceCoordinateMapper getWorkspaceCoordinateMapper() {
        if (_workspaceCoordinateMapper == null) {
            _workspaceCoordinateMapper = new WorkspaceCoordinateMapperBridge(getWorkspaceCoordinateMapper(_nativeHandle));
        }
        return _workspaceCoordinateMapper;
    }

    @Override
    public ICanvasConfigurator getCanvasConfigurator() {
        if (_canvasConfigurator == null) {
            _canvasConfigurator = new CanvasConfiguratorBridge(getCanvasConfigurator(_nativeHandle), _whiteboardMethodRunner);
        }
        return _canvasConfigurator;
    }

    @Override
    public IAnnotationEditingConfigurator getAnnotationEditingConfigurator() {
        if (_annotationEditingConfigurator == null) {
            _annotationEditingConfigurator = new AnnotationEditingConfiguratorBridge(getAnnotationEditingConfigurator(_nativeHandle), _whiteboardMethodRunner);
        }
        return _annotationEditingConfigurator;
    }

    @Override
    public IToolChanger2 getToolChanger2() {
        if (_toolChanger2 == null) {
            _toolChanger2 = new ToolChanger2Bridge(getToolChanger2(_nativeHandle), _whiteboardMethodRunner);
        }
        return _toolChanger2;
    }

    @Override
    public IToolPropertiesQuery getToolPropertiesQuery() {
        if (_toolPropertiesQuery == null) {
            _toolPropertiesQuery = new ToolPropertiesQueryBridge(getToolPropertiesQuery(_nativeHandle));
        }
        return _toolPropertiesQuery;
    }

    @Override
    public ISelectionBoxConfigurator getSelectionBoxConfigurator() {
        if (_selectionBoxConfigurator == null) {
            _selectionBoxConfigurator = new SelectionBoxConfiguratorBridge(getSelectionBoxConfigurator(_nativeHandle), _whiteboardMethodRunner);
        }
        return _selectionBoxConfigurator;
    }

    @Override
    public ICanvasPanningZoomingStateProvider getCanvasPanningZoomingStateProvider() {
        if (_canvasPanningZoomingStateProvider == null) {
            _canvasPanningZoomingStateProvider = new CanvasPanningZoomingStateProviderBridge(getCanvasPanningZoomingStateProvider(_nativeHandle), _whiteboardMethodRunner);
        }
        return _canvasPanningZoomingStateProvider;
    }

    @Override
    public INavigationController getNavigationController() {
        if (_navigationController == null) {
            _navigationController = new NavigationControllerBridge(getNavigationController(_nativeHandle), _whiteboardMethodRunner);
        }
        return _navigationController;
    }
    //endregion

    //region Zoom, viewport and canvas
    @Override
    public Future<Float> getAbsoluteZoom() {
        return run(() -> getAbsoluteZoom(liveNativeHandle()));
    }

    @Override
    public Future<RectF> getCurrentViewportInCanvasCoordinate() {
        return run(() -> getCurrentViewportInCanvasCoordinate(liveNativeHandle()));
    }

    @Override
    public Future<Void> setAbsoluteZoom(final PointF center_in_canvas_coorinate, final float absolute_zoom) {
        return run(() -> {
            setAbsoluteZoomAt(liveNativeHandle(), center_in_canvas_coorinate.x, center_in_canvas_coorinate.y, absolute_zoom);
            return null;
        });
    }

    @Override
    public Future<Void> setAbsoluteZoom(final float absolute_zoom) {
        return run(() -> {
            setAbsoluteZoom(liveNativeHandle(), absolute_zoom);
            return null;
        });
    }

    @Override
    public Future<String> saveCanvasTransformState() {
        return run(() -> saveCanvasTransformState(liveNativeHandle()));
    }

    @Override
    public Future<Void> restoreCanvasTransformState(final String transform_state) {
        return run(() -> {
            restoreCanvasTransformState(liveNativeHandle(), transform_state);
            return null;
        });
    }

    @Override
    public Future<Void> clear() {
        return run(() -> {
            clear(liveNativeHandle());
            return null;
        });
    }

    /**
     * A null image removes the background image.
     */
    @Override
    public Future<Void> setCanvasBackgroundImage(final BitmapBridge image) {
        return run(() -> {
            setCanvasBackgroundImage(liveNativeHandle(), image);
            return null;
        });
    }

    @Override
    public Future<Void> setCanvasBackground(final Brush background) {
        return run(() -> {
            setCanvasBackground(liveNativeHandle(), background);
            return null;
        });
    }

    @Override
    public Future<Void> setGridVisibility(final boolean visible) {
        return run(() -> {
            setGridVisibility(liveNativeHandle(), visible);
            return null;
        });
    }

    @Override
    public Future<Void> redrawCanvas() {
        return run(() -> {
            redrawCanvas(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Boolean> isDirty() {
        return run(() -> isDirty(liveNativeHandle()));
    }

    @Override
    public Future<Void> setIsDirty(final boolean is_dirty) {
        return run(() -> {
            setIsDirty(liveNativeHandle(), is_dirty);
            return null;
        });
    }

    @Override
    public Future<Void> drawCanvasToTexture() {
        return run(() -> {
            drawCanvasToTexture(liveNativeHandle());
            return null;
        });
    }

    /**
     * Completes with false when the document holds no page with that id.
     */
    @Override
    public Future<Boolean> switchPage(final UUID page_guid) {
        return run(() -> switchPage(liveNativeHandle(), page_guid.getMostSignificantBits(), page_guid.getLeastSignificantBits()));
    }

    /**
     * Completes with null before the first page switch.
     */
    @Override
    public Future<UUID> getCurrentPageId() {
        return run(() -> {
            String pageId = getCurrentPageId(liveNativeHandle());
            return pageId == null ? null : UUID.fromString(pageId);
        });
    }

    @Override
    public Future<Void> startAnnotationAnimationWithPageEnteredStartEvent() {
        return run(() -> {
            startAnnotationAnimationWithPageEnteredStartEvent(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Double> reserveNextAnnotationZIndex() {
        return run(() -> reserveNextAnnotationZIndex(liveNativeHandle()));
    }
    //endregion

    //region Annotations and selection
    @Override
    public Future<Void> setSelectedAnnotations(final List<UUID> guids) {
        return run(() -> {
            setSelectedAnnotations(liveNativeHandle(), guids);
            return null;
        });
    }

    @Override
    public Future<IAnnotationList> getSelectedAnnotations() {
        return run(() -> toAnnotationList(getSelectedAnnotations(liveNativeHandle())));
    }

    /**
     * The annotations of the current page.
     */
    @Override
    public Future<IAnnotationList> getActiveAnnotations() {
        return run(() -> toAnnotationList(getActiveAnnotations(liveNativeHandle())));
    }

    @Override
    public Future<IAnnotationList> getAnnotationsInCanvasRegion(final RectD region) {
        return run(() -> toAnnotationList(getAnnotationsInCanvasRegion(liveNativeHandle(), region.left, region.top, region.right, region.bottom)));
    }

    @Override
    public Future<Void> clearSelection() {
        return run(() -> {
            clearSelection(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Void> insertAnnotations(final IAnnotationList new_annotations, final boolean use_snapshot) {
        return run(() -> {
            insertAnnotations(liveNativeHandle(), toNativeHandle(new_annotations), use_snapshot);
            return null;
        });
    }

    @Override
    public Future<IAnnotationList> copySelectedAnnotations() {
        return run(() -> toAnnotationList(copySelectedAnnotations(liveNativeHandle())));
    }

    @Override
    public Future<Void> cloneSelectedAnnotations() {
        return run(() -> {
            cloneSelectedAnnotations(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Void> deleteSelectedAnnotations() {
        return run(() -> {
            deleteSelectedAnnotations(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Void> pasteAnnotations(final IAnnotationList new_annotations, final PointF target_center, final boolean use_snapshot_mode) {
        return run(() -> {
            pasteAnnotations(liveNativeHandle(), toNativeHandle(new_annotations), target_center.x, target_center.y, use_snapshot_mode);
            return null;
        });
    }

    @Override
    public Future<Void> groupSelectedAnnotations() {
        return run(() -> {
            groupSelectedAnnotations(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Void> ungroupSelectedAnnotations() {
        return run(() -> {
            ungroupSelectedAnnotations(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Void> lockSelectedAnnotations() {
        return run(() -> {
            lockSelectedAnnotations(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Void> unlockSelectedAnnotations() {
        return run(() -> {
            unlockSelectedAnnotations(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Void> selectAll() {
        return run(() -> {
            selectAll(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Boolean> changeSelectedAnnotationZOrder(final ZOrderManipulationOption zOrderChangeOption) {
        return run(() -> changeSelectedAnnotationZOrder(liveNativeHandle(), zOrderChangeOption));
    }

    @Override
    public Future<ArrayList<ZOrderManipulationOption>> getSupportedZOrderManipulationOptionsForSelectedAnnotation() {
        return run(() -> getSupportedZOrderManipulationOptions(liveNativeHandle(), 0));
    }

    @Override
    public Future<ArrayList<ZOrderManipulationOption>> getSupportedZOrderManipulationOptionsForSelectedAnnotation(final IAnnotationList annotation_list) {
        return run(() -> getSupportedZOrderManipulationOptions(liveNativeHandle(), toNativeHandle(annotation_list)));
    }

    @Override
    public Future<Void> toggleShowVerticesForSelectedAnnotations() {
        return run(() -> {
            toggleShowVerticesForSelectedAnnotations(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Void> toggleShowInteriorAnglesForSelectedAnnotations() {
        return run(() -> {
            toggleShowInteriorAnglesForSelectedAnnotations(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Void> toggleShowSideLengthsForSelectedAnnotations() {
        return run(() -> {
            toggleShowSideLengthsForSelectedAnnotations(liveNativeHandle());
            return null;
        });
    }
    //endregion

    //region Listeners and metadata providers
    @Override
    public Future<Void> setCanvasTransformChangedEventListener(final ICanvasTransformChangedEventListener listener) {
        return run(() -> {
            setCanvasTransformChangedEventListener(liveNativeHandle(), listener);
            return null;
        });
    }

    @Override
    public Future<Void> addCanvasTransformChangedEventListener(final ICanvasTransformChangedEventListener2 listener) {
        return run(() -> {
            addCanvasTransformChangedEventListener(liveNativeHandle(), listener);
            return null;
        });
    }

    @Override
    public Future<Void> removeCanvasTransformChangedEventListener(final ICanvasTransformChangedEventListener2 listener) {
        return run(() -> {
            removeCanvasTransformChangedEventListener(liveNativeHandle(), listener);
            return null;
        });
    }

    @Override
    public Future<Void> removeAllCanvasTransformChangedEventListeners() {
        return run(() -> {
            removeAllCanvasTransformChangedEventListeners(liveNativeHandle());
            return null;
        });
    }

    @Override
    public Future<Void> addViewportChangedEventListener(final IViewportChangedEventListener listener) {
        return run(() -> {
            addViewportChangedEventListener(liveNativeHandle(), listener);
            return null;
        });
    }

    @Override
    public Future<Void> removeViewportChangedEventListener(final IViewportChangedEventListener listener) {
        return run(() -> {
            removeViewportChangedEventListener(liveNativeHandle(), listener);
            return null;
        });
    }

    @Override
    public Future<Void> setTapGestureListener(final ITapGestureListener listener) {
        return run(() -> {
            setTapGestureListener(liveNativeHandle(), listener);
            return null;
        });
    }

    @Override
    public Future<Void> setDoubleTapGestureListener(final IDoubleTapGestureListener listener) {
        return run(() -> {
            setDoubleTapGestureListener(liveNativeHandle(), listener);
            return null;
        });
    }

    @Override
    public Future<Void> setTapNHoldGestureListener(final ITapGestureListener listener) {
        return run(() -> {
            setTapNHoldGestureListener(liveNativeHandle(), listener);
            return null;
        });
    }

    @Override
    public Future<Void> addTapGestureListener(final ITapGestureListener2 listener) {
        return run(() -> {
            addTapGestureListener(liveNativeHandle(), listener);
            return null;
        });
    }

    @Override
    public Future<Void> addTapNHoldGestureListener(final ITapGestureListener2 listener) {
        return run(() -> {
            addTapNHoldGestureListener(liveNativeHandle(), listener);
            return null;
        });
    }

    @Override
    public Future<Void> setPageExtensionEventListener(final IPageExtensionEventListener listener) {
        return run(() -> {
            setPageExtensionEventListener(liveNativeHandle(), listener);
            return null;
        });
    }

    @Override
    public Future<Void> setToolUseEventListener(final IToolUseEventListener l) {
        return run(() -> {
            setToolUseEventListener(liveNativeHandle(), l);
            return null;
        });
    }

    @Override
    public Future<Boolean> clearAndLoadToolId16MetadataXML(final String toolid16_xml) {
        return run(() -> clearAndLoadToolId16MetadataXML(liveNativeHandle(), toolid16_xml));
    }

    @Override
    public Future<Boolean> clearAndLoadToolSenseBlockMetadataXML(final String toolsense_metadata_oveerride_xml) {
        return run(() -> clearAndLoadToolSenseBlockMetadataXML(liveNativeHandle(), toolsense_metadata_oveerride_xml));
    }

    @Override
    public Future<Void> setToolSenseSerialNumberBlockToolMetadataProvider(final IToolSenseSerialNumberBlockToolMetadataProvider provider) {
        return run(() -> {
            setToolSenseSerialNumberBlockToolMetadataProvider(liveNativeHandle(), provider);
            return null;
        });
    }

    @Override
    public Future<Void> setToolSenseBlockToolMetadataOverlay(final IToolSenseBlockToolMetadataOverlay overlay) {
        return run(() -> {
            setToolSenseBlockToolMetadataOverlay(liveNativeHandle(), overlay);
            return null;
        });
    }

    @Override
    public Future<Void> setSpellChecker(final ISpellChecker spell_checker) {
        return run(() -> {
            setSpellChecker(liveNativeHandle(), spell_checker);
            return null;
        });
    }

    @Override
    public Future<Void> clearSpellChecker() {
        return run(() -> {
            setSpellChecker(liveNativeHandle(), null);
            return null;
        });
    }
    //endregion

    //region Rendering, called by WorkspaceViewRenderer on the GL thread
    /**
     * The canvas area the last draw changed, in surface pixels.
     */
    public RectF getLastRedrawRect() {
        return getLastRedrawRect(_nativeHandle);
    }

    public void presentCanvas(boolean force) {
        presentCanvas(_nativeHandle, force);
    }

    public void setViewportRect(int x, int y, int width, int height) {
        setViewportRect(_nativeHandle, x, y, width, height);
    }

    public void drawCanvasToPrimarySurface() {
        drawCanvasToPrimarySurface(_nativeHandle);
    }
    //endregion

    private static native void freeNativeHandle(long nativeHandle);

    private static native long getScreenShadeConfigurator(long nativeHandle);
    private static native long getInputSink(long nativeHandle);
    private static native long getTextEditor(long nativeHandle);
    private static native long getWorkspaceCoordinateMapper(long nativeHandle);
    private static native long getCanvasConfigurator(long nativeHandle);
    private static native long getAnnotationEditingConfigurator(long nativeHandle);
    private static native long getToolChanger2(long nativeHandle);
    private static native long getToolPropertiesQuery(long nativeHandle);
    private static native long getSelectionBoxConfigurator(long nativeHandle);
    private static native long getCanvasPanningZoomingStateProvider(long nativeHandle);
    private static native long getNavigationController(long nativeHandle);

    private static native float getAbsoluteZoom(long nativeHandle);
    private static native RectF getCurrentViewportInCanvasCoordinate(long nativeHandle);
    private static native void setAbsoluteZoomAt(long nativeHandle, float centerX, float centerY, float absoluteZoom);
    private static native void setAbsoluteZoom(long nativeHandle, float absoluteZoom);
    private static native String saveCanvasTransformState(long nativeHandle);
    private static native void restoreCanvasTransformState(long nativeHandle, String transformState);
    private static native void clear(long nativeHandle);
    private static native void setCanvasBackgroundImage(long nativeHandle, BitmapBridge image);
    private static native void setCanvasBackground(long nativeHandle, Brush background);
    private static native void setGridVisibility(long nativeHandle, boolean visible);
    private static native void redrawCanvas(long nativeHandle);
    private static native boolean isDirty(long nativeHandle);
    private static native void setIsDirty(long nativeHandle, boolean isDirty);
    private static native void drawCanvasToTexture(long nativeHandle);
    private static native boolean switchPage(long nativeHandle, long pageIdMsb, long pageIdLsb);
    private static native String getCurrentPageId(long nativeHandle);
    private static native void startAnnotationAnimationWithPageEnteredStartEvent(long nativeHandle);
    private static native double reserveNextAnnotationZIndex(long nativeHandle);

    private static native void setSelectedAnnotations(long nativeHandle, List<UUID> guids);
    private static native long getSelectedAnnotations(long nativeHandle);
    private static native long getActiveAnnotations(long nativeHandle);
    private static native long getAnnotationsInCanvasRegion(long nativeHandle, double left, double top, double right, double bottom);
    private static native void clearSelection(long nativeHandle);
    private static native void insertAnnotations(long nativeHandle, long annotationList, boolean useSnapshot);
    private static native long copySelectedAnnotations(long nativeHandle);
    private static native void cloneSelectedAnnotations(long nativeHandle);
    private static native void deleteSelectedAnnotations(long nativeHandle);
    private static native void pasteAnnotations(long nativeHandle, long annotationList, float targetCenterX, float targetCenterY, boolean useSnapshotMode);
    private static native void groupSelectedAnnotations(long nativeHandle);
    private static native void ungroupSelectedAnnotations(long nativeHandle);
    private static native void lockSelectedAnnotations(long nativeHandle);
    private static native void unlockSelectedAnnotations(long nativeHandle);
    private static native void selectAll(long nativeHandle);
    private static native boolean changeSelectedAnnotationZOrder(long nativeHandle, ZOrderManipulationOption zOrderChangeOption);
    /**
     * A zero annotation list asks about the current selection.
     */
    private static native ArrayList<ZOrderManipulationOption> getSupportedZOrderManipulationOptions(long nativeHandle, long annotationList);
    private static native void toggleShowVerticesForSelectedAnnotations(long nativeHandle);
    private static native void toggleShowInteriorAnglesForSelectedAnnotations(long nativeHandle);
    private static native void toggleShowSideLengthsForSelectedAnnotations(long nativeHandle);

    private static native void setCanvasTransformChangedEventListener(long nativeHandle, ICanvasTransformChangedEventListener listener);
    private static native void addCanvasTransformChangedEventListener(long nativeHandle, ICanvasTransformChangedEventListener2 listener);
    private static native void removeCanvasTransformChangedEventListener(long nativeHandle, ICanvasTransformChangedEventListener2 listener);
    private static native void removeAllCanvasTransformChangedEventListeners(long nativeHandle);
    private static native void addViewportChangedEventListener(long nativeHandle, IViewportChangedEventListener listener);
    private static native void removeViewportChangedEventListener(long nativeHandle, IViewportChangedEventListener listener);
    private static native void setTapGestureListener(long nativeHandle, ITapGestureListener listener);
    private static native void setDoubleTapGestureListener(long nativeHandle, IDoubleTapGestureListener listener);
    private static native void setTapNHoldGestureListener(long nativeHandle, ITapGestureListener listener);
    private static native void addTapGestureListener(long nativeHandle, ITapGestureListener2 listener);
    private static native void addTapNHoldGestureListener(long nativeHandle, ITapGestureListener2 listener);
    private static native void setPageExtensionEventListener(long nativeHandle, IPageExtensionEventListener listener);
    private static native void setToolUseEventListener(long nativeHandle, IToolUseEventListener listener);
    private static native boolean clearAndLoadToolId16MetadataXML(long nativeHandle, String toolId16Xml);
    private static native boolean clearAndLoadToolSenseBlockMetadataXML(long nativeHandle, String toolSenseMetadataOverrideXml);
    private static native void setToolSenseSerialNumberBlockToolMetadataProvider(long nativeHandle, IToolSenseSerialNumberBlockToolMetadataProvider provider);
    private static native void setToolSenseBlockToolMetadataOverlay(long nativeHandle, IToolSenseBlockToolMetadataOverlay overlay);
    /**
     * A null spell checker clears the current one.
     */
    private static native void setSpellChecker(long nativeHandle, ISpellChecker spellChecker);

    private static native RectF getLastRedrawRect(long nativeHandle);
    private static native void presentCanvas(long nativeHandle, boolean force);
    private static native void setViewportRect(long nativeHandle, int x, int y, int width, int height);
    private static native void drawCanvasToPrimarySurface(long nativeHandle);
}
