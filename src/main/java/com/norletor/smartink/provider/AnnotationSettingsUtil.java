package com.norletor.smartink.provider;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Helpers of the annotation settings.
 */
class AnnotationSettingsUtil {
    private static final String TAG = "AnnotationSettingsUtil";

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    static String readJsonFromAssets(String file, Context context) {
        try (InputStream in = context.getAssets().open(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read asset " + file, e);
            return null;
        }
    }
}
