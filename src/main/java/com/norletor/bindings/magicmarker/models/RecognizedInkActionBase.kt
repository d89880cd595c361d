/*
 * Sealed base with no members, so its subclasses form a closed set.
 */
package com.norletor.bindings.magicmarker.models

sealed class RecognizedInkActionBase
