/*
 * Produces notebook ids from a prefix, either through native code or from a random UUID written in
 * base 36.
 */
package com.norletor.bindings.cwbdocument;

public class NotebookIdGeneratorImpl implements NotebookIdGenerator {
    @Override
    public String classic(String prefix) {
        return generateNotebookId(prefix);
    }

    @Override
    public String base36(String prefix){
        java.util.UUID uud = java.util.UUID.randomUUID();
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(16);
        b.putLong(uud.getMostSignificantBits());
        b.putLong(uud.getLeastSignificantBits());

        // Sign 1 reads the 16 bytes as a non-negative number, so no minus sign appears; the result
        // has at most 25 digits.
        return prefix + (new java.math.BigInteger(1, b.array()).toString(36));
    }

    private static native String generateNotebookId(String prefix);
}
