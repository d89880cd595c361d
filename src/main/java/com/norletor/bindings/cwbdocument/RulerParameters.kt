package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.SizeD

/**
 * Represents where the Ruler will be, and what size it will be.
 * @param size The size of the ruler.
 */
data class RulerParameters(
    val size: SizeD
)
