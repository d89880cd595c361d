package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.SizeD
import java.util.UUID

/**
 * Wrapper for image and id needed to construct an image.
 * @property id Unique identifier for the item.
 * @property size The width and height of the item.
 */
public data class ImageParameters(
    val id: UUID = UUID.randomUUID(),
    val size: SizeD
)
