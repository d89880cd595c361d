package standin.engine;

import com.fendevio.core.Splines;
import com.fendevio.protocol.CurvePath;
import com.fendevio.protocol.InkMessage;
import com.fendevio.protocol.LinePath;
import com.fendevio.protocol.Message;
import com.fendevio.protocol.MessageType;
import com.fendevio.protocol.PathMessage;
import com.fendevio.protocol.StrokeBegin;
import com.fendevio.protocol.StrokeEnd;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the engine stand-in (see Engine): strokes as the ink protocol carries them
 * (com.fendevio.protocol), in its units of 0.1 mm on a board of 33.02 pixels per inch. A stroke
 * is a StrokeBegin (kind, nib, time, start point, colour), a LinePath for each further point
 * (split where a step is longer than a path can hold) and a StrokeEnd with the stroke's duration.
 */
final class Strokes {
    static final double UNITS_PER_PIXEL = 254 / 33.02;
    private static final double PIXELS_PER_NIB_UNIT = 33.02 / 25.4 / StrokeBegin.NibSize.NIB_SIZE_UNITS_PER_MM;
    private static final double CURVE_STEP = 40;

    private Strokes() {
    }

    static final class Trajectory {
        int objectKind = StrokeBegin.ObjectKind.BLACK_PEN;
        int argb;
        int nibSize = StrokeBegin.NibSize.DEFAULT_NIB_SIZE_IN_NIB_SIZE_UNITS;
        long t;
        int dt;
        final List<int[]> points = new ArrayList<>();

        boolean isEraser() {
            return objectKind == StrokeBegin.ObjectKind.FINGER_ERASER;
        }
    }

    /**
     * What a stroke trajectory list, a stroke history or a key frame handle holds.
     */
    static final class TrajectoryList {
        final List<Trajectory> strokes = new ArrayList<>();
    }

    static Trajectory fromRecord(Records.Annotation stroke) {
        Trajectory trajectory = new Trajectory();
        trajectory.argb = stroke.color;
        trajectory.nibSize = (int) Math.max(StrokeBegin.NibSize.MIN_VALUE,
                Math.min(StrokeBegin.NibSize.MAX_VALUE, Math.round(stroke.width / PIXELS_PER_NIB_UNIT)));
        if (!stroke.times.isEmpty()) {
            trajectory.t = stroke.times.get(0);
            trajectory.dt = (int) Math.min(StrokeEnd.Dt.MAX_VALUE, stroke.times.get(stroke.times.size() - 1) - trajectory.t);
        }
        for (float[] point : stroke.points) {
            trajectory.points.add(new int[]{units(point[0]), units(point[1])});
        }
        return trajectory;
    }

    /**
     * A coordinate as the stroke begin holds it: 0 to 65535 units.
     */
    private static int units(float pixels) {
        return (int) Math.max(StrokeBegin.X.MIN_VALUE, Math.min(StrokeBegin.X.MAX_VALUE, Math.round(pixels * UNITS_PER_PIXEL)));
    }

    /**
     * A pen stroke without a colour of its own takes its kind's colour.
     */
    static Records.Annotation toRecord(Trajectory trajectory) {
        Records.Annotation stroke = new Records.Annotation(Records.Annotation.PEN);
        stroke.color = trajectory.argb != 0 ? trajectory.argb : (int) StrokeBegin.ObjectKind.colorOf(trajectory.objectKind).argb;
        stroke.width = (float) (trajectory.nibSize * PIXELS_PER_NIB_UNIT);
        for (int[] point : trajectory.points) {
            stroke.points.add(new float[]{(float) (point[0] / UNITS_PER_PIXEL), (float) (point[1] / UNITS_PER_PIXEL), 1f});
            stroke.times.add(trajectory.t);
        }
        return stroke;
    }

    static byte[] encode(List<Trajectory> strokes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Trajectory stroke : strokes) {
            if (stroke.points.isEmpty()) {
                continue;
            }
            int[] at = stroke.points.get(0);
            StrokeBegin begin = new StrokeBegin().setObjectKind(stroke.objectKind).setT(stroke.t).setX(at[0]).setY(at[1]);
            if (StrokeBegin.ObjectKind.isPen(stroke.objectKind)) {
                begin.setNibSize(stroke.nibSize);
            }
            write(out, begin.setArgb(stroke.argb));
            for (int[] point : stroke.points.subList(1, stroke.points.size())) {
                int dx = point[0] - at[0];
                int dy = point[1] - at[1];
                int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / (double) PathMessage.Point.SUBFIELD_MAX_VALUE));
                int[] from = at;
                for (int i = 1; i <= steps; i++) {
                    int[] to = {at[0] + dx * i / steps, at[1] + dy * i / steps};
                    write(out, new LinePath().setDxy(to[0] - from[0], to[1] - from[1]));
                    from = to;
                }
                at = point;
            }
            write(out, new StrokeEnd().setDt(stroke.dt));
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, Message message) {
        out.write(message.buffer, message.index, message.length);
    }

    /**
     * The complete strokes of a stream, in the order they end. Zero bytes between messages are
     * padding; a stroke still open at the end of the bytes is dropped.
     */
    static List<Trajectory> decode(byte[] bytes) {
        List<Message> messages = new ArrayList<>();
        Message.deserialize(bytes, 0, bytes.length, messages);
        Map<Integer, Trajectory> open = new HashMap<>();
        List<Trajectory> strokes = new ArrayList<>();
        for (Message message : messages) {
            if (!InkMessage.isInkMessageType(message.type())) {
                continue;
            }
            int contact = ((InkMessage) message).contactNumber();
            if (message.type() == MessageType.STROKE_BEGIN) {
                StrokeBegin begin = (StrokeBegin) message;
                Trajectory stroke = new Trajectory();
                stroke.objectKind = begin.objectKind();
                if (StrokeBegin.ObjectKind.isPen(stroke.objectKind)) {
                    stroke.nibSize = begin.nibSize();
                }
                stroke.argb = begin.argb();
                stroke.t = begin.t();
                stroke.points.add(new int[]{begin.x(), begin.y()});
                open.put(contact, stroke);
                continue;
            }
            Trajectory stroke = open.get(contact);
            if (stroke == null) {
                continue;
            }
            int[] at = stroke.points.get(stroke.points.size() - 1);
            if (message.type() == MessageType.LINE_PATH) {
                LinePath line = (LinePath) message;
                stroke.points.add(new int[]{at[0] + line.dx(), at[1] + line.dy()});
            } else if (message.type() == MessageType.CURVE_PATH) {
                CurvePath curve = (CurvePath) message;
                for (Splines.Point2 point : Splines.rasterize(new Splines.Point2(0, 0), new Splines.Point2(curve.cpx1(), curve.cpy1()),
                        new Splines.Point2(curve.cpx2(), curve.cpy2()), new Splines.Point2(curve.dx(), curve.dy()), CURVE_STEP)) {
                    stroke.points.add(new int[]{at[0] + (int) Math.round(point.x), at[1] + (int) Math.round(point.y)});
                }
            } else if (message.type() == MessageType.STROKE_END) {
                stroke.dt = ((StrokeEnd) message).dt();
                strokes.add(stroke);
                open.remove(contact);
            }
        }
        return strokes;
    }

    /**
     * The strokes that stay after each eraser stroke has removed the earlier pen strokes it
     * touches. An eraser stroke carries no nib size; it erases as wide as a default nib.
     */
    static List<Trajectory> keyFrame(List<Trajectory> history) {
        List<Trajectory> kept = new ArrayList<>();
        for (Trajectory stroke : history) {
            if (!stroke.isEraser()) {
                kept.add(stroke);
                continue;
            }
            kept.removeIf(pen -> touches(stroke, pen));
        }
        return kept;
    }

    private static boolean touches(Trajectory eraser, Trajectory pen) {
        double reach = (eraser.nibSize + pen.nibSize) * 10.0 / StrokeBegin.NibSize.NIB_SIZE_UNITS_PER_MM / 2;
        for (int i = 0; i < eraser.points.size(); i++) {
            for (int j = 0; j < pen.points.size(); j++) {
                int[] a = eraser.points.get(Math.max(0, i - 1));
                int[] c = pen.points.get(Math.max(0, j - 1));
                if (distance(a, eraser.points.get(i), c, pen.points.get(j)) <= reach) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Distance between the segments ab and cd: 0 where they cross, else the least distance from
     * an end of one to the other.
     */
    private static double distance(int[] a, int[] b, int[] c, int[] d) {
        double d1 = cross(c, d, a);
        double d2 = cross(c, d, b);
        double d3 = cross(a, b, c);
        double d4 = cross(a, b, d);
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return 0;
        }
        return Math.min(Math.min(toSegment(a, c, d), toSegment(b, c, d)), Math.min(toSegment(c, a, b), toSegment(d, a, b)));
    }

    private static double cross(int[] o, int[] p, int[] q) {
        return (double) (p[0] - o[0]) * (q[1] - o[1]) - (double) (p[1] - o[1]) * (q[0] - o[0]);
    }

    private static double toSegment(int[] p, int[] a, int[] b) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / length));
        return Math.hypot(p[0] - (a[0] + t * dx), p[1] - (a[1] + t * dy));
    }
}
