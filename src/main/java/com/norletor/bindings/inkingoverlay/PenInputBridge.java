/*
 * Declares an empty public class with no fields or methods.
 */
package com.norletor.bindings.inkingoverlay;

public class PenInputBridge {
}
