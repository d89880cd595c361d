/*
 * Runtime-visible type annotation giving a message class's rejection payload length in bytes
 * (default zero) and whether that length may vary.
 */
package com.fendevio.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RejectionPayload {
	public abstract int length() default 0;
	public abstract boolean variable() default false;
}
