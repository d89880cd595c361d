/*
 * Holds the log tag string that the bridge uses for its debug log lines.
 */
package com.norletor.bindings.smartboard;

class LOG_TAG {
    public static final String LLIB_BRIDGE = "SBLLI.BRDE";
}
