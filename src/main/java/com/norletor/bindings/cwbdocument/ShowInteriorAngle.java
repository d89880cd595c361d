package com.norletor.bindings.cwbdocument;

/**
 * Whether the interior angles of a shape are shown.
 */
public enum ShowInteriorAngle {
    Unknown
}
