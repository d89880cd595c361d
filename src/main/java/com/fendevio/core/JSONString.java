/*
 * Lets a type supply its own JSON text.
 */
package com.fendevio.core;

public interface JSONString
{
    String toJSONString();
}
