/*
 * Single-tap callbacks that receive argument objects instead of loose parameters. Canvas taps
 * carry the pointer id, the contact position and whether the tap is unselecting annotations.
 * Annotation taps carry the pointer id, the contact position, the selected annotation list and
 * whether the selection changed. Each argument object is filled once by its constructor and is
 * then only read through getters.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

public interface ITapGestureListener2 {
	public static class CanvasTappingEventArg {
		int _pointer_id;
		PointF _contact_pos_in_screen_coordinate;
		boolean _unselecting_annotations; //true if this is the FIRST finger that causes a selection of annotations to be unselected

		public CanvasTappingEventArg(int pointer_id, float x, float y, boolean unselecting_annotations) {
			_pointer_id = pointer_id;
			// Wraps the raw x, y floats in a new PointF, and the getter returns this same mutable
			// instance, so a listener that changes it changes what later calls return.
			_contact_pos_in_screen_coordinate = new PointF(x, y);
			_unselecting_annotations = unselecting_annotations;
		}

		public int getPointerId() {
			return _pointer_id;
		}

		public PointF getContactPosInScreenCoordinate() {
			return _contact_pos_in_screen_coordinate;
		}

		public boolean isUnselectingAnnotations() {
			return _unselecting_annotations;
		}
	}

	public static class AnnotationTappingEventArg {
		int _pointer_id;
		PointF _contact_pos_in_screen_coordinate;
		IAnnotationList _selected_annotation_list;
		boolean _annotation_selection_changed;

		public AnnotationTappingEventArg(int pointer_id, float x, float y, AnnotationListBridge selected_annotation_list, boolean annotation_selection_changed) {
			_pointer_id = pointer_id;
			_contact_pos_in_screen_coordinate = new PointF(x, y);
			_selected_annotation_list = selected_annotation_list;
			_annotation_selection_changed = annotation_selection_changed;
		}

		public int getPointerId() {
			return _pointer_id;
		}

		public PointF getContactPosInScreenCoordinate() {
			return _contact_pos_in_screen_coordinate;
		}

		public IAnnotationList getSelectedAnnotationList() {
			return _selected_annotation_list;
		}

		public boolean hasAnnotationSelectionChanged() {
			return _annotation_selection_changed;
		}
	}


	public void onSingleTapCanvas(CanvasTappingEventArg t);
	public void onSingleTapAnnotation(AnnotationTappingEventArg t);
}
