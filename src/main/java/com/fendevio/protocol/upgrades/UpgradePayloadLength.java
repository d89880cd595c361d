/*
 * Annotation that records a payload class's size in bytes, kept at runtime so reflection can read
 * it.
 */
package com.fendevio.protocol.upgrades;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UpgradePayloadLength {
    int length();
}
