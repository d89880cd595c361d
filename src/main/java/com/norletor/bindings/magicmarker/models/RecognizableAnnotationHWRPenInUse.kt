/*
 * Singleton event with no payload, so every use shares one instance.
 */
package com.norletor.bindings.magicmarker.models

internal object RecognizableAnnotationHWRPenInUse : RecognizableAnnotation()
