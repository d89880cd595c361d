package standin.engine;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.norletor.bindings.whiteboard.IHardwarePenContactIntensityScalarProvider;
import com.norletor.bindings.whiteboard.tools.EraserProperties;
import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.bindings.whiteboard.tools.ToolProperties;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the engine stand-in (see Engine): the workspace of a whiteboard, the view onto its
 * current page. It keeps what its configurators are told and turns the touch frames of its input
 * sink into pen strokes on the current page: a pen (or a finger, when the touch tool is a pen)
 * inks with the properties set for its tool, an eraser tool or palm removes the strokes it
 * touches.
 */
final class Workspace {
    /**
     * Layout of the contact struct and the hardware tool struct that the converter writes
     * (MotionEventToTouchFramesConverter): 56 and 40 bytes, native byte order.
     */
    static final int CONTACT_LENGTH = 56;
    private static final int POINTER_ID = 0;
    private static final int EVENT_TIME = 16;
    private static final int X = 24;
    private static final int Y = 28;
    private static final int PRESSURE = 32;
    private static final int CONTACT_DIAMETER = 36;
    private static final int TOOL_TYPE = 0;
    private static final int PREFERRED_TOOL_COLOR_INDEX = 4;

    final Board board;
    UUID currentPageId;
    boolean gridVisible = true;
    Bitmap backgroundImage;
    RectF bounds;
    boolean boundsVisible = true;
    float boundsCornerRadius;
    int boundsPointsPerArc;
    RectF viewport = new RectF();
    RectF lastRedrawRect = new RectF();
    RectF lastDrawnRect = new RectF();
    boolean firehoseMode;
    IHardwarePenContactIntensityScalarProvider intensityScalarProvider;
    int framesDrawn;

    final Map<ToolID, ToolProperties> hardwareToolProperties = new LinkedHashMap<>();
    final Map<ToolType, Integer> penThicknessOverrides = new HashMap<>();
    ToolProperties touchToolProperties = new PenProperties();

    /**
     * The contacts now down, by pointer id: a stroke being drawn, or an eraser.
     */
    private final Map<Integer, Contact> _contacts = new HashMap<>();

    private static final class Contact {
        Records.Annotation stroke;
        float eraserDiameter;
    }

    Workspace(Board board) {
        this.board = board;
    }

    /**
     * Completes with false when the document has no such page.
     */
    boolean switchPage(UUID pageId) {
        if (!board.document.pages.containsKey(pageId)) {
            return false;
        }
        currentPageId = pageId;
        return true;
    }

    Records.AnnotationList activeAnnotations() {
        Records.AnnotationList list = new Records.AnnotationList();
        if (currentPageId != null) {
            for (Records.Annotation annotation : board.document.annotationsOf(currentPageId)) {
                list.annotations.add(annotation.copy());
            }
        }
        return list;
    }

    void clear() {
        if (currentPageId != null) {
            for (Records.Annotation annotation : new ArrayList<>(board.document.annotationsOf(currentPageId))) {
                board.document.remove(currentPageId, annotation.id, false);
            }
        }
    }

    /**
     * Properties set for the exact tool, else for another tool of the same type; a pen nobody set
     * inks black with the thickness override of its type, if any.
     */
    ToolProperties propertiesFor(ToolType toolType, int preferredColorIndex) {
        ToolProperties sameType = null;
        for (Map.Entry<ToolID, ToolProperties> entry : hardwareToolProperties.entrySet()) {
            if (entry.getKey().getToolType() == toolType) {
                if (entry.getKey().getPreferredToolColorIndex().getValue() == preferredColorIndex) {
                    return entry.getValue();
                }
                if (sameType == null) {
                    sameType = entry.getValue();
                }
            }
        }
        return sameType != null ? sameType : defaultPen(toolType);
    }

    /**
     * The pen of a tool type nobody set: black, with the thickness override of its type, if any.
     */
    PenProperties defaultPen(ToolType toolType) {
        Integer thickness = penThicknessOverrides.get(toolType);
        PenProperties pen = new PenProperties();
        return thickness == null ? pen : new PenProperties(pen.getPenType(), pen.getColor(), thickness);
    }

    void contactDown(ByteBuffer contact, ByteBuffer hardwareTool) {
        ToolType toolType = ToolType.parseInt(hardwareTool.getInt(TOOL_TYPE));
        ToolProperties properties;
        switch (toolType) {
            case Pen:
            case Highlighter:
            case PenMagic:
            case PenGesture:
                properties = propertiesFor(toolType, hardwareTool.getInt(PREFERRED_TOOL_COLOR_INDEX));
                break;
            case Finger:
                properties = touchToolProperties;
                break;
            case Palm:
            case EraserPuck:
                properties = new EraserProperties(contact.getFloat(CONTACT_DIAMETER));
                break;
            default:
                return;
        }
        Contact down = new Contact();
        if (properties instanceof PenProperties) {
            PenProperties pen = (PenProperties) properties;
            down.stroke = new Records.Annotation(Records.Annotation.PEN);
            down.stroke.color = pen.getColor();
            down.stroke.width = pen.getThickness();
        } else if (properties instanceof EraserProperties) {
            down.eraserDiameter = ((EraserProperties) properties).getThickness();
        } else {
            return;
        }
        _contacts.put(contact.getInt(POINTER_ID), down);
        contactMoved(contact, 0);
    }

    void contactMoved(ByteBuffer contacts, int index) {
        int offset = index * CONTACT_LENGTH;
        Contact contact = _contacts.get(contacts.getInt(offset + POINTER_ID));
        if (contact == null) {
            return;
        }
        float x = contacts.getFloat(offset + X);
        float y = contacts.getFloat(offset + Y);
        if (contact.stroke != null) {
            contact.stroke.points.add(new float[]{x, y, contacts.getFloat(offset + PRESSURE)});
            contact.stroke.times.add(contacts.getLong(offset + EVENT_TIME));
        } else {
            erase(x, y, contact.eraserDiameter / 2);
        }
        lastRedrawRect.union(x, y);
    }

    /**
     * The lifted contact's last point ends its stroke, which goes onto the current page.
     */
    void contactUp(ByteBuffer contact) {
        contactMoved(contact, 0);
        Contact up = _contacts.remove(contact.getInt(POINTER_ID));
        if (up != null && up.stroke != null && currentPageId != null) {
            board.document.insert(currentPageId, up.stroke, true);
        }
    }

    private void erase(float x, float y, float radius) {
        if (currentPageId == null) {
            return;
        }
        for (Records.Annotation annotation : new ArrayList<>(board.document.annotationsOf(currentPageId))) {
            if (annotation.isStroke() && touches(annotation, x, y, radius + annotation.width / 2)) {
                board.document.remove(currentPageId, annotation.id, true);
            }
        }
    }

    private static boolean touches(Records.Annotation stroke, float x, float y, float distance) {
        for (float[] point : stroke.points) {
            if (Math.hypot(point[0] - x, point[1] - y) <= distance) {
                return true;
            }
        }
        return false;
    }
}
