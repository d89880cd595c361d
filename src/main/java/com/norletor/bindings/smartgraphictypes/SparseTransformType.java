package com.norletor.bindings.smartgraphictypes;

/**
 * Which document model a sparse transform follows.
 */
public enum SparseTransformType {
    Notebook
}
