package com.norletor.smartink.globalacetates.MyScript.certificate;

/**
 * The recognition SDK's licence certificate for this app. The maker's certificate cannot be had
 * and none is made: it holds no key, so the SDK refuses to create an engine with it.
 */
public final class MyCertificate {
    private static final byte[] BYTES = new byte[0];

    public static byte[] getBytes() {
        return BYTES.clone();
    }
}
