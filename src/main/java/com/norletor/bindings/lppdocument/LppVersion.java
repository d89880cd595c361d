/*
 * Document format versions; LppDocument sends the ordinal, so reordering the constants changes the
 * value native code receives.
 */
package com.norletor.bindings.lppdocument;

public enum LppVersion {
    V1_4,
    V2_0,
    V3_0
}
