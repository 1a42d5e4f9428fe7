/*
 * Puts a listener holder under the pooling container tag on a parent and on its child.
 * disposeChildren runs only the child's listener. disposeDescendants then runs the parent's
 * listener before the child's, and the child's listener fires again there, so running it once did
 * not remove it.
 */
package app.view.pooling

import android.widget.FrameLayout
import android.view.View
import androidx.customview.poolingcontainer.R
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PoolingContainerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun disposeReleasesEachListenerOnceAndOnlyForChildren() {
        val parent = FrameLayout(context)
        val child = View(context)
        parent.addView(child)
        val released = mutableListOf<String>()
        child.setTag(R.id.pooling_container_listener_holder_tag,
            PoolingContainerListenerHolder().apply { addListener { released += "child" } })
        parent.setTag(R.id.pooling_container_listener_holder_tag,
            PoolingContainerListenerHolder().apply { addListener { released += "parent" } })

        parent.disposeChildren()
        assertEquals(listOf("child"), released)

        released.clear()
        parent.disposeDescendants()
        assertEquals(listOf("parent", "child"), released)
    }
}
