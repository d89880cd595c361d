package com.norletor.bindings.smartgraphictypes;

/**
 * Transform of a document record. A record holds one of the kinds: RSTTransform (records after
 * V1), SparseTransform or Transform3F (V1 records).
 */
public abstract class Transform {
}
