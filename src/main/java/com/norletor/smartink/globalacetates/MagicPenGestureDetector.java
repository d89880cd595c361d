/*
 * Collects the points of one pen-gesture stroke and hands them to a shape recogniser when the
 * stroke ends; a recognised rectangle, circle or ellipse is reported to the listener as a
 * spotlight start. Points are gathered from ACTION_DOWN through ACTION_MOVE and sent as a copy on
 * ACTION_UP, after which the buffer is cleared. If the recogniser fails to initialise, or after
 * release, touch events are ignored.
 */
package com.norletor.smartink.globalacetates;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.norletor.boardtoolid.ToolType;
import com.norletor.smartink.globalacetates.MyScript.MyScriptWrapper;
import com.norletor.smartink.globalacetates.MyScript.MyShape;

import java.util.ArrayList;

public class MagicPenGestureDetector {
    private static final String TAG = "MagicPenGestureDetector";
    /**
     * Initial capacity only; the list grows past 500 points for long strokes.
     */
    private static final int POINTS_CACHE_SIZE = 500;
    private ArrayList<Point> gesturePoints = new ArrayList<>(POINTS_CACHE_SIZE);
    private MagicPenGestureListener magicPenGestureListener;
    private MyScriptWrapper myScriptWrapper;
    private MyScriptWrapper.IMyScriptListener myScriptListener = new MyScriptWrapper.IMyScriptListener() {
        @Override
        public void onShape(MyShape shape) {
            if (null == magicPenGestureListener) {
                return;
            }

            // Any other shape type is ignored.
            switch (shape.getType()) {
                case rectangle:
                case circle:
                case ellipse:
                    magicPenGestureListener.onSpotlightStart(shape);
                    break;
            }
        }

        @Override
        public void onError(String error) {
            Log.e(TAG, error);
        }
    };

    public interface MagicPenGestureListener {
        void onSpotlightStart(MyShape shape);
    }

    public MagicPenGestureDetector(Context context, MagicPenGestureListener listener) {
        Log.d(TAG, "MagicPenGestureDetector");
        magicPenGestureListener = listener;
        myScriptWrapper = new MyScriptWrapper();
        // On init failure the wrapper is dropped, which makes onTouchEvent ignore every event, and
        // the buffer is emptied and shrunk.
        if (!myScriptWrapper.init(context, myScriptListener, false)) {
            myScriptWrapper = null;
            reset();
            gesturePoints.trimToSize();
        }
    }

    public static boolean isMagicPenGestureTool(ToolType type) {
        return ToolType.PenGesture.equals(type);
    }

    public static boolean isMagicToolsInteractToolType(ToolType type) {
        return ToolType.Finger.equals(type) ||
                ToolType.Unknown.equals(type);
    }

    public void reset() {
        gesturePoints.clear();
    }

    /**
     * Frees the recognizer's thread and objects; later events are ignored.
     */
    public void release() {
        if (myScriptWrapper != null) {
            myScriptWrapper.release();
            myScriptWrapper = null;
        }
    }

    private void addPoint(MotionEvent event) {
        // Coordinates are truncated to whole pixels, in the frame the caller gave the event.
        gesturePoints.add(new Point((int)event.getX(), (int)event.getY()));
    }

    public boolean onTouchEvent(MotionEvent event) {
        if(null != myScriptWrapper) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    reset();
                    addPoint(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    addPoint(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // A copy is passed, so clearing the buffer right after does not change the
                    // points being recognised.
                    myScriptWrapper.processShape(new ArrayList<>(gesturePoints));
                    reset();
                    break;
            }
        }
        // Always returns false, whatever the event or the recogniser state.
        return false;
    }
}
