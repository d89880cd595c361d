/*
 * Defines a message type whose payload is empty, so it carries only its header; the constructors
 * just forward to Message with the NULL type.
 */
package com.fendevio.protocol;

import com.fendevio.core.JSONObject;

/**
 * A message containing only a header, with an empty payload
 */
@NotificationPayload
public class NullMessage extends Message {
    /**
     * A shared instance built with NOTIFICATION delivery.
     */
    public static final NullMessage NULL_MESSAGE = new NullMessage();

    public NullMessage() {
        // delivery NOTIFICATION
        super(MessageType.NULL, 0);
    }

    public NullMessage(int delivery) {
        super(MessageType.NULL, delivery);
    }

    public NullMessage(int validationLevel, int delivery) {
        super(validationLevel, delivery);
    }

    public NullMessage(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    /**
     * There are no fields to add, so jo is returned as given for every schema.
     */
    @Override
    protected JSONObject toJSON(JSONObject jo, JsonSchema schema) {
        return jo;
    }
}
