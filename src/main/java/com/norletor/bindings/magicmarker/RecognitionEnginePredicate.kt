/*
 * Adapts a Kotlin lambda to java.util.function.Predicate, passing each test call straight through.
 */
package com.norletor.bindings.magicmarker

import java.util.function.Predicate

internal class RecognitionEnginePredicate (private val function: (Any?) -> Boolean) : Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return function(t)
    }

}
