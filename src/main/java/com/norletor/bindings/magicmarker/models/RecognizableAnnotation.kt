/*
 * Sealed base type, so a when over its subclasses can be checked exhaustively.
 */
package com.norletor.bindings.magicmarker.models

internal sealed class RecognizableAnnotation
