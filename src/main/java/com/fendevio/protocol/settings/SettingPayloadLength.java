/*
 * Records a payload class's length in bytes, kept at runtime so reflection can read it.
 */
package com.fendevio.protocol.settings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention( value = RetentionPolicy.RUNTIME )
@Target( value = ElementType.TYPE )
public @interface SettingPayloadLength {
    int length();
}
