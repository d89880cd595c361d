/*
 * Callback for clicks on the selection adorner; Args carries the operation code, the selected
 * annotations and the adorner center as a screen Point.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.Point;

public interface ISelectionAdornerHandler {
    class Args {

        Point _adorner_center_in_screen_coordinate;
        int _operation;
        IAnnotationList _selected_annotations;
        public Args(int operation, IAnnotationList annotations, int left, int top){
            _operation = operation;
            _selected_annotations = annotations;
            // The left and top arguments become the Point's x and y, returned as they are by
            // getAdornerCenterInScreenCoordinate; for example, left 120 and top 40 give Point(120,
            // 40).
            _adorner_center_in_screen_coordinate = new Point(left, top);

        }
        public int getOperationName() {return _operation; }
        public IAnnotationList getSelectedAnnotations() { return _selected_annotations; }

        public Point getAdornerCenterInScreenCoordinate() { return _adorner_center_in_screen_coordinate;}
    }
    void onAdornerClicked(Args args);
}
