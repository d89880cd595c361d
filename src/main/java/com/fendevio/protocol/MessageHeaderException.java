/*
 * Unchecked exception for malformed or invalid message header fields.
 */
package com.fendevio.protocol;

public class MessageHeaderException extends IllegalArgumentException {
    public MessageHeaderException(String msg) {
        super(msg);
    }
}
