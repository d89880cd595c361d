/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package com.norletor.bindings.whiteboard;

public interface ISelectionListener {
}
