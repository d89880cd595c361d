/*
 * Holds a recognised shape as a bounding rectangle plus a type, and tests whether a point falls
 * inside it. ShapeParser turns the engine's JIIX export into one MyShape: it reads only the first
 * element of a Diagram, takes rectangle, circle or ellipse geometry, converts it to a
 * left-top-right-bottom rectangle and divides every coordinate by the given scale. Other input
 * yields a default shape of type unknown with an empty rectangle, so parse never returns null,
 * while a missing required key throws JSONException.
 */
package com.norletor.smartink.globalacetates.MyScript;

import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShape {
    /**
     * Circles and ellipses are stored as their bounding box, in the units produced by dividing by
     * the parser's scale.
     */
    private RectF mRect;
    private ShapeType mType;

    /**
     * Default for unrecognised input: an empty rectangle at the origin, so getPos and getSize both
     * give (0,0).
     */
    public MyShape(){
        this.mRect = new RectF();
        this.mType = ShapeType.unknown;
    }

    /**
     * The rectangle is kept by reference, so later changes to the caller's RectF, or to the one
     * getRect returns, change this shape.
     */
    public MyShape(RectF rect, ShapeType type){
        this.mRect = rect;
        this.mType = type;
    }

    /**
     * Casts truncate toward zero; a left of 10.7 gives 10.
     */
    public Point getPos(){ return new Point((int)mRect.left, (int)mRect.top); }
    public Point getSize(){ return new Point((int)mRect.width(), (int)mRect.height()); }
    public ShapeType getType() { return mType; }
    public RectF getRect(){ return mRect; }

    /**
     * True when the point lies inside the shape grown by margin on every side; type unknown always
     * gives false.
     */
    public boolean test(float x, float y, float margin){
        boolean test = false;

        switch (getType()) {
            case ellipse:
            case circle:
                // A zero width or height never hits, which also avoids dividing by zero below.
                if(mRect.width() > 0 && mRect.height() > 0) {
                    float rx = mRect.width() / 2f + margin;
                    float ry = mRect.height() / 2f + margin;

                    // Example: rect (0,0,100,50), margin 0 gives rx 50, ry 25, centre (50,25);
                    // point (90,25) gives 0.64 and hits, point (100,25) gives exactly 1 and
                    // misses.
                    float px = (x - mRect.centerX()) / rx;
                    float py = (y - mRect.centerY()) / ry;

                    test = (px * px + py * py < 1f);
                }
                break;
            case rectangle:
                // A copy is grown so mRect stays unchanged; RectF.contains counts the left and top
                // edges as inside and the right and bottom edges as outside.
                RectF rect2 = new RectF(mRect);
                if(margin != 0) {
                    rect2.left -= margin;
                    rect2.top -= margin;
                    rect2.right += margin;
                    rect2.bottom += margin;
                }
                test = rect2.contains(x, y);
                break;
        }

        return test;
    }

    @Override
    public String toString() {
        return "MyShape{" +
                "mPos=" + getPos() +
                ", mSize=" + getSize() +
                ", mType=" + mType +
                '}';
    }

    public static class ShapeParser {
        private static final String TAG = "ShapeParser";

        private static final String JSON_VALUE_DIAGRAM = "Diagram";
        private static final String JSON_VALUE_NODE = "Node";

        private static final String JSON_KEY_TYPE = "type";
        private static final String JSON_KEY_ELEMENTS = "elements";
        private static final String JSON_KEY_KIND = "kind";

        private static final String JSON_KEY_X = "x";
        private static final String JSON_KEY_Y = "y";
        private static final String JSON_KEY_WIDTH = "width";
        private static final String JSON_KEY_HEIGHT = "height";

        private static final String JSON_KEY_R = "r";
        private static final String JSON_KEY_CX = "cx";
        private static final String JSON_KEY_CY = "cy";
        private static final String JSON_KEY_RX = "rx";
        private static final String JSON_KEY_RY = "ry";


        /**
         * Example: circle cx 50, cy 40, r 10 with scale 2 gives x 40, y 30, width and height 20,
         * then RectF(20,15,30,25).
         */
        public static MyShape parse(JSONObject json, float scale) throws JSONException {
            MyShape shape = null;

            // getString throws JSONException when "type" is absent, so the caller sees an error
            // rather than a default shape.
            if (JSON_VALUE_DIAGRAM.equals(json.getString(JSON_KEY_TYPE))) {
                JSONArray elements = json.getJSONArray(JSON_KEY_ELEMENTS);

                if (elements.length() > 0) {
                    // Only the first element is read; any further elements are ignored.
                    JSONObject element = elements.getJSONObject(0);

                    if (JSON_VALUE_NODE.equals(element.getString(JSON_KEY_TYPE))) {
                        ShapeType type = ShapeType.unknown;

                        String stype = element.getString(JSON_KEY_KIND);
                        // valueOf is case-sensitive, so a kind that does not exactly match a
                        // constant name stays unknown and reaches the default branch.
                        try {
                            type = ShapeType.valueOf(stype);
                        } catch (IllegalArgumentException ignored) {
                        }

                        double x = 0;
                        double y = 0;
                        double width = 0;
                        double height = 0;

                        switch (type) {
                            case rectangle:
                                x = element.getDouble(JSON_KEY_X);
                                y = element.getDouble(JSON_KEY_Y);
                                width = element.getDouble(JSON_KEY_WIDTH);
                                height = element.getDouble(JSON_KEY_HEIGHT);
                                break;
                            case circle:
                                double r = element.getDouble(JSON_KEY_R);
                                // Centre and radius become the top-left corner and a square of
                                // side 2r.
                                x = element.getDouble(JSON_KEY_CX) - r;
                                y = element.getDouble(JSON_KEY_CY) - r;
                                width = 2 * r;
                                height = 2 * r;
                                break;
                            case ellipse:
                                double rx = element.getDouble(JSON_KEY_RX);
                                double ry = element.getDouble(JSON_KEY_RY);
                                x = element.getDouble(JSON_KEY_CX) - rx;
                                y = element.getDouble(JSON_KEY_CY) - ry;
                                width = 2 * rx;
                                height = 2 * ry;
                                break;
                            default:
                                Log.e(TAG, "Unsupported shape: " + element.getString(JSON_KEY_KIND));
                                // Returns at once, skipping the rectangle built below.
                                shape = getDefault();
                                return shape;
                        }

                        shape = new MyShape(getRect(x, y, width, height, scale), type);
                    }
                }
            }

            if(shape == null){
                Log.e(TAG, "No shape found");
                shape = getDefault();
            }

            return shape;
        }

        private static MyShape getDefault() {
            return new MyShape();
        }

        private static RectF getRect(double x, double y, double width, double height, float scale){
            // Every edge is divided by scale, so a scale of zero would give infinite or NaN edges.
            return new RectF((float)(x / scale), (float)(y / scale), (float)((x + width) / scale), (float)((y + height) / scale));
        }
    }

    /**
     * Constant names must match the JIIX kind strings exactly, since the parser maps them with
     * valueOf.
     */
    public enum ShapeType {
        unknown,
        rectangle,
        circle,
        ellipse
    }
}
