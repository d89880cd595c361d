package com.norletor.smartink.globalacetates.MyScript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recognizer's JIIX diagram turned into the spotlight's shape, and the shape's hit test.
 */
@RunWith(RobolectricTestRunner.class)
public class MyShapeTest {

    private static MyShape parse(String element) throws Exception {
        return MyShape.ShapeParser.parse(new JSONObject("{\"type\":\"Diagram\",\"elements\":[" + element + "]}"), 0.5f);
    }

    @Test
    public void firstNodeBecomesARectangleCircleOrEllipseInViewPixels() throws Exception {
        MyShape rectangle = parse("{\"type\":\"Node\",\"kind\":\"rectangle\",\"x\":10,\"y\":20,\"width\":30,\"height\":40}");
        assertEquals(MyShape.ShapeType.rectangle, rectangle.getType());
        assertEquals(new RectF(20, 40, 80, 120), rectangle.getRect());
        assertEquals(new RectF(30, 50, 50, 70), parse("{\"type\":\"Node\",\"kind\":\"circle\",\"cx\":20,\"cy\":30,\"r\":5}").getRect());
        MyShape ellipse = parse("{\"type\":\"Node\",\"kind\":\"ellipse\",\"cx\":20,\"cy\":30,\"rx\":10,\"ry\":5},"
                + "{\"type\":\"Node\",\"kind\":\"circle\",\"cx\":1,\"cy\":1,\"r\":1}");
        assertEquals(MyShape.ShapeType.ellipse, ellipse.getType());
        assertEquals(new RectF(20, 50, 60, 70), ellipse.getRect());

        assertEquals(MyShape.ShapeType.unknown, parse("{\"type\":\"Node\",\"kind\":\"polygon\"}").getType());
        assertEquals(MyShape.ShapeType.unknown, parse("{\"type\":\"Edge\",\"kind\":\"line\"}").getType());
        assertEquals(MyShape.ShapeType.unknown,
                MyShape.ShapeParser.parse(new JSONObject("{\"type\":\"Text\",\"elements\":[]}"), 1).getType());
    }

    @Test
    public void hitTestsFollowTheShapeGrownByTheMargin() {
        MyShape ellipse = new MyShape(new RectF(0, 0, 100, 50), MyShape.ShapeType.ellipse);
        assertTrue(ellipse.test(50, 25, 0));
        assertFalse(ellipse.test(5, 5, 0));
        assertFalse(ellipse.test(110, 25, 10));
        assertTrue(ellipse.test(105, 25, 10));
        MyShape rectangle = new MyShape(new RectF(0, 0, 100, 50), MyShape.ShapeType.rectangle);
        assertTrue(rectangle.test(5, 5, 0));
        assertFalse(rectangle.test(100, 25, 0));
        assertTrue(rectangle.test(100, 25, 4));
        assertFalse(rectangle.test(5, 5, -10));
        assertFalse(new MyShape(new RectF(0, 0, 100, 50), MyShape.ShapeType.unknown).test(50, 25, 0));
    }
}
