package com.norletor.iq;

/**
 * Holds permission name constants only and cannot be instantiated.
 */
public final class Permissions {
    private Permissions() {

    }

    /**
     * Permission an app needs to execute shell commands.
     */
    public static final String EXECUTE_SHELL_COMMAND = "com.norletor.permission.EXECUTE_SHELL_COMMAND";
}
