package app.view.pooling

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children
import androidx.customview.poolingcontainer.R

/**
 * Tag ID under which a [PoolingContainerListenerHolder] is stored on a [View].
 */
private val listenerHolderTagId = R.id.pooling_container_listener_holder_tag

/**
 * Tag ID under which a [View] is marked as a pooling container.
 */
private val isPoolingContainerTagId = R.id.is_pooling_container_tag

/**
 * Disposes the listeners attached to this [View] and to all of its descendants.
 */
public fun View.disposeDescendants() {
    // allViews yields this view itself as well as every descendant.
    for (view in allViews) {
        view.getOrCreateListenerHolder().dispose()
    }
}

/**
 * Disposes the listeners attached to the direct children of this [ViewGroup].
 */
public fun ViewGroup.disposeChildren() {
    for (view in children) {
        view.getOrCreateListenerHolder().dispose()
    }
}

/**
 * Returns the [PoolingContainerListenerHolder] for the current [View], or creates a new holder
 * using [View.setTag] if none currently exists.
 */
private fun View.getOrCreateListenerHolder(): PoolingContainerListenerHolder {
    // A holder is created and stored even on views that had none, including when the caller only
    // disposes it.
    return getTag(listenerHolderTagId) as PoolingContainerListenerHolder?
        ?: PoolingContainerListenerHolder().also { setTag(listenerHolderTagId, it) }
}

/**
 * Marks whether this [View] is the root of a pooling container.
 */
public fun View.setPoolingContainer(isPoolingContainer: Boolean) {
    // Stored as a Boolean tag. Passing false leaves a tag in place rather than removing it.
    setTag(isPoolingContainerTagId, isPoolingContainer)
}
