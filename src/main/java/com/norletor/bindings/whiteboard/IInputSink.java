/*
 * Input sink that sets the pen pressure scalar provider asynchronously and gives direct access to
 * the processed touch contact metadata provider.
 */
package com.norletor.bindings.whiteboard;

import java.util.concurrent.Future;

public interface IInputSink
{
    Future<Void> setProvider(IHardwarePenContactIntensityScalarProvider provider);

    IProcessedTouchContactMetadataProvider getProcessedTouchContactMetadataProvider();
}
