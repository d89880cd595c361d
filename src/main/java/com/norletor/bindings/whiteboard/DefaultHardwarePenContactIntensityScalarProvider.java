package com.norletor.bindings.whiteboard;

public class DefaultHardwarePenContactIntensityScalarProvider implements IHardwarePenContactIntensityScalarProvider {
    // returns the default scalar value (map to 1.0) for all event types and pressure arguments.
    // In this mapping, the result of scalar*pressure is the original pressure.
    @Override
    public float getIntensityScalar(int hardwareToolType, float pressure) {
        // Independent of tool type and pressure: a pressure of 0.4 stays 0.4.
        return 1.0f;
    }
}
