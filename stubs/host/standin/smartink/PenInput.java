package standin.smartink;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.norletor.boardtoolid.ToolType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the board's touch input as its input system reports it: one pointer's events, the
 * board's tool type packed into the pointer's tool type (bits 0-7 the Android tool type, bits 8-15
 * the board's extended type). Points come from a text file, one a line:
 * "time-ms action x y tool", action down, move or up, tool one of ToolType's names (any case);
 * "#" starts a comment.
 */
public final class PenInput {
    public static final class Point {
        public final long time;
        public final int action;
        public final float x;
        public final float y;
        public final ToolType tool;

        public Point(long time, int action, float x, float y, ToolType tool) {
            this.time = time;
            this.action = action;
            this.x = x;
            this.y = y;
            this.tool = tool;
        }
    }

    private PenInput() {
    }

    public static List<Point> read(Reader source) throws IOException {
        List<Point> points = new ArrayList<>();
        BufferedReader reader = new BufferedReader(source);
        String line;
        int number = 0;
        while ((line = reader.readLine()) != null) {
            number++;
            int comment = line.indexOf('#');
            String text = (comment >= 0 ? line.substring(0, comment) : line).trim();
            if (text.isEmpty()) {
                continue;
            }
            String[] fields = text.split("\\s+");
            if (fields.length != 5) {
                throw new IOException("Line " + number + ": expected time action x y tool: " + line);
            }
            points.add(new Point(Long.parseLong(fields[0]), action(fields[1], number),
                    Float.parseFloat(fields[2]), Float.parseFloat(fields[3]), tool(fields[4], number)));
        }
        return points;
    }

    /**
     * The event of one point, at the current uptime, in a gesture that went down at downTime.
     */
    public static MotionEvent event(long downTime, int action, float x, float y, ToolType tool) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = androidToolType(tool) | (tool.getValue() << 8);
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 1;
        coords.size = 1;
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static int androidToolType(ToolType tool) {
        switch (tool) {
            case Finger:
            case Palm:
                return MotionEvent.TOOL_TYPE_FINGER;
            case EraserPuck:
                return MotionEvent.TOOL_TYPE_ERASER;
            case Unknown:
                return MotionEvent.TOOL_TYPE_UNKNOWN;
            default:
                return MotionEvent.TOOL_TYPE_STYLUS;
        }
    }

    private static int action(String name, int line) throws IOException {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "down":
                return MotionEvent.ACTION_DOWN;
            case "move":
                return MotionEvent.ACTION_MOVE;
            case "up":
                return MotionEvent.ACTION_UP;
            default:
                throw new IOException("Line " + line + ": unknown action " + name);
        }
    }

    private static ToolType tool(String name, int line) throws IOException {
        for (ToolType tool : ToolType.values()) {
            if (tool.name().equalsIgnoreCase(name)) {
                return tool;
            }
        }
        throw new IOException("Line " + line + ": unknown tool " + name);
    }
}
