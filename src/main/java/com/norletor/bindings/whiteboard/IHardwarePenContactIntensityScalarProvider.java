/*
 * Supplies a pressure multiplier from a hardware tool type and a pressure value; the default
 * provider returns 1.0 for every input.
 */
package com.norletor.bindings.whiteboard;

public interface IHardwarePenContactIntensityScalarProvider {
    float getIntensityScalar(int hardwareToolType, float pressure);
}
