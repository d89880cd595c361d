/*
 * Maps a raw integer to its RecordVersion and throws IllegalArgumentException for values outside 1
 * to 3.
 */
package com.norletor.bindings.cwbdocument

enum class RecordVersion(val raw: Int) {
    V1(1),
    V2(2),
    V3(3);

    companion object {
        fun from(value: Int): RecordVersion {
            require(value >= V1.raw && value <= V3.raw) {
                "RecordVersion: Value out of range."
            }

            // Relies on declaration order matching raw values, so value 2 gives index 1, which is
            // V2.
            return RecordVersion.values()[value - 1]
        }
    }
}
