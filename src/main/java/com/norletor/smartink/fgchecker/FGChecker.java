package com.norletor.smartink.fgchecker;

import android.content.Context;

/**
 * Returns the foreground app's package name, or null when unknown.
 */
public interface FGChecker
{
    String getFGApp(Context context);
}
