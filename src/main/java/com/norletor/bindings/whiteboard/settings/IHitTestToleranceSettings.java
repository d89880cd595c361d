/*
 * Supplies a single float hit-test tolerance value.
 */
package com.norletor.bindings.whiteboard.settings;

public interface IHitTestToleranceSettings
{
    public float getTolerance();
}
