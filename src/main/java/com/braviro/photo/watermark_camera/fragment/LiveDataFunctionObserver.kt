/*
 * Adapts a plain one-argument function into a LiveData Observer that passes each changed value
 * straight to that function, and exposes the function through FunctionAdapter.
 */
package com.braviro.photo.watermark_camera.fragment

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * 将函数包装为 LiveData 的 Observer，相等性与哈希取决于被包装的函数。
 */
class LiveDataFunctionObserver(
    function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    private val function = function

    override val functionDelegate: Function<*>
        get() = function

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter can match, so a new wrapper around the same
        // function equals one registered earlier.
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
