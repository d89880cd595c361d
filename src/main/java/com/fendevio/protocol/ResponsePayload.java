/*
 * Runtime-visible type annotation giving a message class's response payload length in bytes;
 * ProtocolUpgrade declares its 2-byte header with variable true.
 */
package com.fendevio.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResponsePayload {
	public abstract int length() default 0;
	public abstract boolean variable() default false;
}
