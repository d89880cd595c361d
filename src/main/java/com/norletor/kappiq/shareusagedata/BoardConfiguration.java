package com.norletor.kappiq.shareusagedata;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The board's configuration as shared usage data tells it, without naming the board.
 */
public final class BoardConfiguration {

    private BoardConfiguration() {
    }

    /**
     * The SHA-256 of the board's build number (Build.DISPLAY), in lower-case hex: it tells boards
     * on the same build apart from others and names none of them.
     */
    public static String getHashedBuildNumber(Context context) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(Build.DISPLAY.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
