/*
 * Static entry points that check whether a notebook archive is repaired, and repair it, by
 * forwarding each call to a native routine.
 */
package com.norletor.bindings.notebookdocument;

public class AcetateIdRepair {
    public static boolean isRepaired(String mainArchiveFilePath) {
        return isNotebookFileRepaired(mainArchiveFilePath);
    }

    /**
     * Returns the native routine's boolean result.
     */
    public static boolean repair(String mainArchiveFilePath, String outputDirectory) {
        return repairNotebookFile(mainArchiveFilePath, outputDirectory);
    }

    private static native boolean repairNotebookFile(String mainArchiveFilePath, String outputDirectory);
    private static native boolean isNotebookFileRepaired(String mainArchiveFilePath);
}
