/*
 * Double-tap callbacks: one reports only the tap position, the other also passes an annotation
 * list, packaged in DoubleTapOnAnnotationsArgs.
 */
package com.norletor.bindings.whiteboard;

public interface IDoubleTapGestureListener {
    void onDoubleTap(float x, float y);

    class DoubleTapOnAnnotationsArgs {
        float _x ;
        float _y ;
        AnnotationListBridge _anno_list;
        DoubleTapOnAnnotationsArgs(float x, float y, AnnotationListBridge anno_list) {
            _x = x;
            _y = y;
            _anno_list = anno_list;
        }

        public float getX() {
            return _x;
        }

        public float getY() {
            return _y;
        }

        /**
         * Returns the stored AnnotationListBridge typed as IAnnotationList, which keeps the
         * concrete bridge hidden from callers.
         */
        public IAnnotationList getAnnotationList() {
            return _anno_list;
        }
    }

    void onDoubleTapOnAnnotations(DoubleTapOnAnnotationsArgs args);
}
