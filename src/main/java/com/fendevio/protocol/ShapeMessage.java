package com.fendevio.protocol;

/** Base class for 'Shape' messages; i.e. ones that send a mathematical form of an outline instead of a sequence of points. */
public abstract class ShapeMessage extends InkMessage {

    /** Check whether a MessageType is a ShapeMessage type or not.
     * @param mtInt The MessageType code to check.
     * @return True if type @p mtInt is for a ShapeMessage subclass, false otherwise.
     */
    public static boolean isShapeMessageType(final int mtInt) {
        // Only circle and ellipse count as shapes; a new ShapeMessage subclass needs its own case
        // here.
        switch (MessageType.fromInt(mtInt)) {
            case CIRCLE_SHAPE:
            case ELLIPSE_SHAPE:
                return true;
            default:
                return false;
        }
    }

    /** Constructor for subclasses.
     * @param mt  MessageType of the derived class type of the message.
     * @param sId delivery method to be used for this message.
     */
    protected ShapeMessage(final MessageType mt, final int sId) {
        super(mt, sId);
    }

    /** Constructor for subclasses.
     * @param mtInt MessageType code of the derived class type of the message.
     * @param byteCount byte length of the message.
     */
    protected ShapeMessage(final int mtInt, final int byteCount) {
        super(mtInt, byteCount);
    }

    /**
     * Builds from raw buffer data starting offsetBits bits into bytes.
     */
    protected ShapeMessage(final byte[] bytes, final int offsetBits, final int bytesCount) {
        super(bytes, offsetBits, bytesCount);
    }

    /**
     * Dimensions are unsigned 16-bit fields, so MAX_VALUE is 65535.
     */
    public static class Dimension {
        /** Length in bits of each of the dimension field. */
        public static final int FIELD_LENGTH_BITS = 16;

        /** Maximum value that a dimension can hold (e.g. for radius, width or height). */
        public static final int MAX_VALUE = (1 << FIELD_LENGTH_BITS) - 1;
    }
}
