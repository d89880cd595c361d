package com.norletor.bindings.magicmarker.utils

/**
 * Singleton helper class for lazily initializing singletons with one argument.
 *
 * Example usage:
 * ```
 * class Foo(arg: String) {
 *     companion object : SingletonHolder1<Foo, String>(::Foo)
 * }
 * ```
 */
 open class SingletonHolder1<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)?
    
    @Volatile
    private var instance: T? = null

    fun getInstance(arg1: A): T {
        // Fast path takes no lock once created; the volatile read sees a fully built instance.
        val i = instance
        if (i != null) {
            return i
        }

        return kotlin.synchronized(this) {
            // Checks again under the lock, since another thread may have created it first.
            val i2 = instance
            if (i2 != null) {
                // The latest instance has already been loaded.
                i2
            } else {
                // Create the instance once and drop the creator.
                val i3 = creator!!(arg1)

                instance = i3
                // Releases whatever the creator captured; it is never needed again.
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
