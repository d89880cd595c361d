/*
 * Callback reporting which ink text-edit gesture was made on a text annotation.
 */
package com.norletor.bindings.magicmarker

import java.util.UUID

interface InkTextEditGestureListener {
    fun onInkTextEditGesturePerformed(type: InkTextEditGestureType, textAnnotationId:UUID)
}
