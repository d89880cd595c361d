package com.norletor.iq.toolexplorer.providers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class UriHelper {
    public static Uri makeResourceUri(Context context, String path) {
        return Uri.parse(String.format("%s://%s/%s", ContentResolver.SCHEME_ANDROID_RESOURCE, context.getPackageName(), path));
    }
}
