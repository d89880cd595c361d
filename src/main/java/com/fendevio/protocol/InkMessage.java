/*
 * Serves as the common base for messages that make up ink: strokes, paths and shapes. Each
 * subclass supplies its own contact number through the two abstract methods, and the shared
 * toJSON/fromJSON here add or read a "contactNumber" key. isInkMessageType decides which message
 * types count as ink. The static fromJSON expands one web-service JSON stroke into a flat list
 * made of a stroke begin, its ink paths and a closing StrokeEnd, and reports how many messages it
 * appended.
 */
package com.fendevio.protocol;

import com.fendevio.core.JSONArray;
import com.fendevio.core.JSONObject;
import com.fendevio.core.Numbers;

import java.util.ArrayList;

public abstract class InkMessage extends Message {

    protected InkMessage(byte[] buffer, int offset, int indexAfterLength) {
        super(buffer, offset, indexAfterLength);
    }

    protected InkMessage(MessageType type, int delivery) {
        super(type, delivery);
    }

    protected InkMessage(int type, int delivery) {
        super(type, delivery);
    }

    /**
     * Subclasses return ContactNumbers.DEFAULT when no contact number is stored.
     */
    public abstract int contactNumber();

    public abstract InkMessage setContactNumber(int cn);

    @Override
    protected JSONObject toJSON(JSONObject json, JsonSchema schema) {
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            // && binds tighter than ||, so any NOTIFICATION qualifies, but a REJECTION qualifies
            // only for STROKE_BEGIN or STROKE_END.
            if (delivery() == NOTIFICATION || delivery() == REJECTION && (isType(MessageType.STROKE_BEGIN) || isType(MessageType.STROKE_END))) {
                int cn = contactNumber();
                // The default 0 is left out of the JSON, and fromJSON leaves the field unchanged
                // when the key is missing, so a default value round-trips.
                if (cn > 0) {
                    json.put("contactNumber", cn);
                }
            }
            return json;
        }
        // The web-service schema adds nothing at this level; subclasses fill in their own keys
        // before calling here.
        if (schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1 && delivery() == NOTIFICATION) {
            return json;
        }
        return null;
    }

    @Override
    protected Message fromJSON(JSONObject json, JsonSchema schema) {
        if (schema == JsonSchema.WIRELESS_PROTOCOL_L0) {
            if (delivery() == NOTIFICATION || delivery() == REJECTION && (isType(MessageType.STROKE_BEGIN) || isType(MessageType.STROKE_END))) {
                if (json.has("contactNumber")) {
                    setContactNumber(Numbers.parseInt(json.get("contactNumber")));
                }
            }
            return this;
        } else if (schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1 && delivery() == NOTIFICATION) {
            return this;
        }
        return null;
    }

    public static boolean isInkMessageType(MessageType type) {
        return isInkMessageType(type.intValue());
    }

    public static boolean isInkMessageType(int type) {
        // Converts the raw integer through MessageType.fromInt, then matches it against the six
        // ink types.
        switch (MessageType.fromInt(type)) {
            case STROKE_BEGIN:
            case STROKE_END:
            case LINE_PATH:
            case CURVE_PATH:
            case CIRCLE_SHAPE:
            case ELLIPSE_SHAPE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Expands a JSON representation into messages appended to the buffer and returns how many were added.
     */
    public static int fromJSON(JSONObject json, Message.JsonSchema schema, ArrayList<Message> buffer) {
        if (schema == JsonSchema.WEB_SERVICE_PROTOCOL_V1) {
            // Without a "type" key, nothing is appended and 0 is returned.
            if (json.has("type")) {
                Message stroke = Message.createWithJsonRepresentation(json, JsonSchema.WEB_SERVICE_PROTOCOL_V1);
                if (stroke != null && stroke.isType(MessageType.STROKE_BEGIN)) {
                    int added = 0;
                    buffer.add(stroke);
                    ++added;
                    // Each entry in "paths" becomes its own message; an entry that fails to parse
                    // or is not an ink type is skipped without being counted.
                    JSONArray paths = json.getJSONArray("paths");
                    for (int j = 0; j < paths.length(); ++j) {
                        JSONObject pathJson = paths.getJSONObject(j);
                        Message path = Message.createWithJsonRepresentation(pathJson, JsonSchema.WEB_SERVICE_PROTOCOL_V1);
                        if (path != null && InkMessage.isInkMessageType(path.rawType())) {
                            buffer.add(path);
                            ++added;
                        }
                    }
                    // The stroke is always closed with a fresh StrokeEnd; for example, a stroke
                    // with 3 valid paths appends 5 messages.
                    buffer.add(new StrokeEnd());
                    ++added;
                    return added;
                } else if (stroke != null && stroke.isType(MessageType.SNAPSHOT)) {
                    // A snapshot is passed through as a single message with no paths expanded.
                    buffer.add(stroke);
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } else {
            // Any other schema maps one JSON object to exactly one message.
            buffer.add(Message.createWithJsonRepresentation(json, schema));
            return 1;
        }
    }

    public static class ContactNumbers {

        public static final int FIELD_LENGTH_BITS = 8;

        /**
         * The default is 0, the same as LOCAL_MIN, so a local contact number of 0 cannot be told
         * apart from having no contact number.
         */
        public static final int DEFAULT = 0;

        public static final int LOCAL_MIN = 0;
        public static final int LOCAL_MAX = 39;
        /**
         * 39 - 0 + 1 = 40 numbers in the local range.
         */
        public static final int LOCAL_OR_PEER_RANGE = LOCAL_MAX - LOCAL_MIN + 1;

        /**
         * Peer numbers follow directly: PEER_MIN is 40 and PEER_MAX is 40 + 40 - 1 = 79.
         */
        public static final int PEER_MIN = LOCAL_MIN + LOCAL_OR_PEER_RANGE;
        public static final int PEER_MAX = PEER_MIN + LOCAL_OR_PEER_RANGE - 1;

        public static final int REMOTE_MIN = PEER_MAX + 1;
        public static final int REMOTE_MAX = 64;
    }
}
