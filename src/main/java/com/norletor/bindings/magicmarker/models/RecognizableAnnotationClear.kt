package com.norletor.bindings.magicmarker.models

/**
 * Clears all HWR related data
 */
internal object RecognizableAnnotationClear : RecognizableAnnotation()
