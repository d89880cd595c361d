/*
 * Callback for annotation selection: a change delivers the selected annotations wrapped in Args,
 * while clearing arrives as a separate call with no arguments.
 */
package com.norletor.bindings.whiteboard;

public interface IAnnotationSelectionChangedEventListener {
    class Args {
        IAnnotationList _selected_annotations;
        public Args(IAnnotationList annotations) {
            _selected_annotations = annotations;
        }
        public IAnnotationList getSelectedAnnotations() { return _selected_annotations; }
    }
    void onAnnotationSelectionChanged(Args args);
    void onAnnotationSelectionCleared();
}
