package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.SizeD

/**
 * Wrapper for size of geodreieck needed to construct a geodreieck.
 */
public data class GeodreieckParameters(
    val size: SizeD
)
