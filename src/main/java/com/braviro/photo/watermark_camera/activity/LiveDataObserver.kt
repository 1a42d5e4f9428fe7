/*
 * Adapts a Kotlin function into a LiveData Observer that hands each value to it. Equality and hash
 * code follow the wrapped function, so two wrappers of the same function compare equal.
 */
package com.braviro.photo.watermark_camera.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class LiveDataObserver<T>(
    private val function: (T?) -> Unit,
) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T?) {
        function(value)
    }

    override val functionDelegate: Function<*> = function
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
                other is FunctionAdapter &&
                functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

}
