package com.norletor.iq.toolexplorer.StampCustomizer;

import android.content.Context;
import android.os.Build;

public class ToolExplorerStampCustomImageRepositoryFactory {
    /**
     * Constructs an image repository either File IO or content resolver based on platform version
     * @param context null or application context
     * @return return a new image repository instance
     */
    public static IToolExplorerStampCustomImageRepository construct(Context context)
    {
        // A null context always gets the file store, on any API level; only Tiramisu and later
        // with a context get the content-resolver bridge.
        if(context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return new ToolExplorerStampCustomImageFileStore();
        return new ToolExplorerStampCustomImageContentResolverBridge(context);
    }
}
