package com.fendevio.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the payload length of a message class for NOTIFICATION delivery,
 * and whether that length is variable.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NotificationPayload {
    /**
     * The default 0 means no payload bytes at all, as with NullMessage.
     */
    int length() default 0;
    boolean variable() default false;
}
