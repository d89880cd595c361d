package com.norletor.bindings.cwbdocument;

/**
 * Makes notebook ids, such as "annotation.XXXX", from a prefix.
 */
public interface NotebookIdGenerator {
    String classic(String prefix);

    String base36(String prefix);
}
