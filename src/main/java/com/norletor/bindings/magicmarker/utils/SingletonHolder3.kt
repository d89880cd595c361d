package com.norletor.bindings.magicmarker.utils

/**
 * Singleton helper class for lazily initializing singletons with 3 arguments.
 *
 * Example usage:
 * ```
 * class Foo(argA: Int, argB: String, argC: Int) {
 *     companion object : SingletonHolder3<Foo, Int, String, Int>(::Foo)
 * }
 * ```
 */
 open class SingletonHolder3<out T: Any, in A1, in A2, in A3>(creator: (A1, A2, A3) -> T) {
    private var creator: ((A1, A2, A3) -> T)?

    @Volatile
    private var instance: T? = null

    fun getInstance(arg1: A1, arg2: A2, arg3: A3): T {
        // Volatile read without locking; after creation every call returns here.
        val i = instance
        if (i != null) {
            return i
        }

        return kotlin.synchronized(this) {
            // Second check under the lock covers a thread that created it while this one waited.
            val i2 = instance
            if (i2 != null) {
                // The latest instance has already been loaded.
                i2
            } else {
                // Create the instance once and drop the creator.
                val i3 = creator!!(arg1, arg2, arg3)

                instance = i3
                creator = null
                i3
            }
        }
    }

    /**
     * Returns the instance if it has already been created, otherwise null.
     */
    fun getInstance(): T? {
        return this.instance
    }

    init {
        this.creator = creator
    }
}
