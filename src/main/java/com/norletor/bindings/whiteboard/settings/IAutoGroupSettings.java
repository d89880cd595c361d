/*
 * Read-only auto-grouping values returned as boxed Long and Float, so any result may be null.
 */
package com.norletor.bindings.whiteboard.settings;

public interface IAutoGroupSettings
{
    public Long getAutoGroupExpiryTime();
    public Float getAutoGroupMinDistanceCoefHorizontal();
    public Float getAutoGroupMinDistanceCoefVertical();
    public Float getAutoGroupMinRadius();
}
