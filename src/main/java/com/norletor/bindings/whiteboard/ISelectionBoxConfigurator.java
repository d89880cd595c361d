/*
 * Configures selection box adorners asynchronously: each call enables, shows, adds or places
 * adorners, or registers adorner and selection-change handlers, and returns a Future the caller
 * can wait on.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.Bitmap;

import java.util.concurrent.Future;

public interface ISelectionBoxConfigurator
{
	public Future<Void> enableAdorner(int kind /* SELECTION_ADORNER_KIND */, boolean enabled);
	public Future<Void> showAdorner(int kind /* SELECTION_ADORNER_KIND */, boolean show, boolean search_other_adorner);
	public Future<ISelectionAdorner> addAdorner(int adorner_id, Bitmap on_image, Bitmap off_image);

	public Future<Void> showAdornerAt(AdornerAlignment alignment);

	public Future<Void> register(ISelectionAdornerHandler adornerHandler);

	public Future<Void> register(IAnnotationSelectionChangedEventListener handler);
}
