package app.view.pooling

import androidx.customview.poolingcontainer.PoolingContainerListener

/**
 * The listeners kept on one [android.view.View] under its holder tag; [dispose] releases each of them.
 */
internal class PoolingContainerListenerHolder {
    private val listeners = ArrayList<PoolingContainerListener>()

    fun addListener(listener: PoolingContainerListener) {
        listeners.add(listener)
    }

    /**
     * Calls each listener's onRelease, the most recently added first.
     */
    fun dispose() {
        for (i in listeners.lastIndex downTo 0) {
            listeners[i].onRelease()
        }
    }
}
