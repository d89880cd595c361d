/*
 * Single-tap callbacks for canvas or annotation taps, each given a pointer id and an x, y
 * position.
 */
package com.norletor.bindings.whiteboard;

public interface ITapGestureListener {
	public void onSingleTapCanvas(int pointer_id, boolean was_annotation_just_selected_or_unselected, float x, float y);
	public void onSingleTapAnnotation(int pointer_id, float x, float y);
}
