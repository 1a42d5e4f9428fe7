/*
 * Adapts a single-argument function into a LiveData Observer whose equality depends on the wrapped
 * function.
 */
package com.braviro.photo.watermark_camera.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override val functionDelegate: Function<*>
        get() = this.function

    override fun onChanged(value: Any?) {
        this.function.invoke(value)
    }

    /**
     * Two wrappers around the same function compare equal, so a fresh wrapper can stand in for an
     * earlier one; hashCode uses the same delegate so it agrees with this.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return (this.functionDelegate == other.functionDelegate)
        } else {
            return false
        }
    }

    override fun hashCode(): Int {
        return this.functionDelegate.hashCode()
    }
}
