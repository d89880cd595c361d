/*
 * Main workspace API. It hands out sub-controllers for input, text editing, coordinate mapping,
 * canvas, selection box, tools, annotation editing, panning and navigation through plain getters.
 * Every other method returns a Future. Those cover zoom and viewport queries, selection and edits
 * on selected annotations, z-order, canvas background and grid, page switching, dirty tracking,
 * saving and restoring the transform state, tool-sense metadata, spell checking and listener
 * registration.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;
import android.graphics.RectF;

import com.norletor.bindings.cwbdocument.Brush;
import com.norletor.bindings.smartgraphictypes.RectD;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

public interface IWorkspace
{
	public IScreenShadeConfigurator getScreenShadeConfigurator();

	public IInputSink getInputSink();
	public ITextEditor getTextEditor();

	public IWorkspaceCoordinateMapper getWorkspaceCoordinateMapper();
	public ICanvasConfigurator getCanvasConfigurator();


	/**
	 * The value comes back as a Future, so calling get on it blocks the caller until the workspace
	 * has finished the query.
	 */
	public Future<Float> getAbsoluteZoom();
	public Future<RectF> getCurrentViewportInCanvasCoordinate();

	/**
	 * Selects by annotation UUIDs rather than by an IAnnotationList, unlike most other annotation
	 * methods here.
	 */
	public Future<Void> setSelectedAnnotations(List<UUID> guids);
	public Future<IAnnotationList> getSelectedAnnotations();
	public Future<IAnnotationList> getActiveAnnotations();

	/**
	 * Takes the region as a double-precision RectD, whereas the viewport query returns a float
	 * RectF.
	 */
	public Future<IAnnotationList> getAnnotationsInCanvasRegion(RectD region);

	public Future<Void> clearSelection();
	public Future<Void> clear();
	/**
	 * The background can be set in two ways: from a bitmap image here, or from a Brush below.
	 */
	public Future<Void> setCanvasBackgroundImage(BitmapBridge image);
	public Future<Void> setCanvasBackground(Brush background);
	public Future<Void> setGridVisibility(boolean visible);
	public Future<Void> insertAnnotations(IAnnotationList new_annotations, boolean use_snapshot);
	/**
	 * Copying returns the annotations as a list, while cloning returns nothing and keeps its
	 * result inside the workspace.
	 */
	public Future<IAnnotationList> copySelectedAnnotations();
	public Future<Void> cloneSelectedAnnotations();
	public Future<Void> deleteSelectedAnnotations();
	/**
	 * Differs from insertAnnotations by the extra target centre point that the pasted annotations
	 * are placed around.
	 */
	public Future<Void> pasteAnnotations(IAnnotationList new_annotations, PointF target_center, boolean use_snapshot_mode);
	public Future<Void> groupSelectedAnnotations();
	public Future<Void> ungroupSelectedAnnotations();
	public Future<Void> lockSelectedAnnotations();
	public Future<Void> unlockSelectedAnnotations();
	public Future<Void> selectAll();
	public Future<Void> redrawCanvas();
	/**
	 * The overload with a canvas-coordinate centre point zooms around that point; the other takes
	 * only the zoom level.
	 */
	public Future<Void> setAbsoluteZoom(PointF center_in_canvas_coorinate, float absolute_zoom);
	public Future<Void> setAbsoluteZoom(float absolute_zoom);

	/**
	 * The older listener type is set here, while the ICanvasTransformChangedEventListener2 type
	 * uses the add, remove and remove-all methods.
	 */
	public Future<Void> setCanvasTransformChangedEventListener(ICanvasTransformChangedEventListener listener);

	public Future<Void> addCanvasTransformChangedEventListener(ICanvasTransformChangedEventListener2 listener);
	public Future<Void> removeCanvasTransformChangedEventListener(ICanvasTransformChangedEventListener2 listener);
	public Future<Void> removeAllCanvasTransformChangedEventListeners();

	public Future<Void> addViewportChangedEventListener(IViewportChangedEventListener listener);
	public Future<Void> removeViewportChangedEventListener(IViewportChangedEventListener listener);

	/**
	 * The String returned here is what restoreCanvasTransformState takes back, so the pair
	 * round-trips the transform as text.
	 */
	public Future<String> saveCanvasTransformState();
	public Future<Void> restoreCanvasTransformState(String transform_state);
	/**
	 * The set methods take ITapGestureListener, while the add methods take ITapGestureListener2.
	 * Tap-and-hold reuses the same listener interfaces as a single tap.
	 */
	public Future<Void> setTapGestureListener(ITapGestureListener listener);
	public Future<Void> setDoubleTapGestureListener(IDoubleTapGestureListener listener);
	public Future<Void> setTapNHoldGestureListener(ITapGestureListener listener);

	public Future<Void> addTapGestureListener(ITapGestureListener2 listener);
	public Future<Void> addTapNHoldGestureListener(ITapGestureListener2 listener);

	public Future<Boolean> isDirty();
	public Future<Void> setIsDirty(boolean is_dirty);
	public Future<Void> drawCanvasToTexture();
	public Future<Boolean> switchPage(UUID page_guid);
	public Future<UUID> getCurrentPageId();
	/**
	 * Both loaders take XML as a String and report the outcome as a Boolean.
	 */
	public Future<Boolean> clearAndLoadToolId16MetadataXML(String toolid16_xml);
	public Future<Boolean> clearAndLoadToolSenseBlockMetadataXML(String toolsense_metadata_oveerride_xml);

	/**
	 * Lookups go through the provider by block index and DarwinStamp, or through the overlay by
	 * tool type, product id and tool id.
	 */
	public Future<Void> setToolSenseSerialNumberBlockToolMetadataProvider(IToolSenseSerialNumberBlockToolMetadataProvider provider);
	public Future<Void> setToolSenseBlockToolMetadataOverlay(IToolSenseBlockToolMetadataOverlay overlay);
	public Future<Void> setSpellChecker(ISpellChecker spell_checker);
	public Future<Void> clearSpellChecker();

	public IAnnotationEditingConfigurator getAnnotationEditingConfigurator();
	public IToolChanger2 getToolChanger2();
	public IToolPropertiesQuery getToolPropertiesQuery();

	public Future<Double> reserveNextAnnotationZIndex();

	public ISelectionBoxConfigurator getSelectionBoxConfigurator();
	/**
	 * Succeeds or fails as a Boolean; the overloads below list which options apply to the current
	 * selection or to a given list.
	 */
	public Future<Boolean> changeSelectedAnnotationZOrder(ZOrderManipulationOption zOrderChangeOption);
	public Future<ArrayList<ZOrderManipulationOption>> getSupportedZOrderManipulationOptionsForSelectedAnnotation();

	public Future<ArrayList<ZOrderManipulationOption>> getSupportedZOrderManipulationOptionsForSelectedAnnotation(IAnnotationList annotation_list);

	public Future<Void> setPageExtensionEventListener(IPageExtensionEventListener listener);
	public Future<Void> startAnnotationAnimationWithPageEnteredStartEvent();
	public Future<Void> toggleShowVerticesForSelectedAnnotations();
	public Future<Void> toggleShowInteriorAnglesForSelectedAnnotations();
	public Future<Void> toggleShowSideLengthsForSelectedAnnotations();

	public ICanvasPanningZoomingStateProvider getCanvasPanningZoomingStateProvider();

	public Future<Void> setToolUseEventListener(IToolUseEventListener l);

	public INavigationController getNavigationController();
}
