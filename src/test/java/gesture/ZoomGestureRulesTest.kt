package gesture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ZoomGestureRulesTest {
    @Test
    fun panHandsOverOnlyAtTheEdgeItMovesAwayFrom() {
        // Image 0..2000 in a 1000-wide view: its left edge is reached, its right edge is not.
        assertTrue(ZoomGestureRules.shouldReleaseToParent(true, 30f, 5f, 0f, 2000f, 1000))
        assertFalse(ZoomGestureRules.shouldReleaseToParent(true, -30f, 5f, 0f, 2000f, 1000))
        // A mostly vertical drag stays with the image.
        assertFalse(ZoomGestureRules.shouldReleaseToParent(true, 5f, 30f, 0f, 2000f, 1000))
    }

    @Test
    fun doubleTapTogglesBetweenFitAndZoom() {
        assertEquals(2.5f, ZoomGestureRules.doubleTapScale(false, 1f, 4f))
        assertEquals(1f, ZoomGestureRules.doubleTapScale(true, 1f, 4f))
    }
}
