/*
 * The pool has room for one instance. A second release is refused with false, and releasing an
 * instance it already holds throws IllegalStateException. acquire hands back the held instance,
 * then null once the pool is empty.
 */
package app.pool

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class SimplePoolTest {
    @Test
    fun handsBackWhatWasReleasedAndRefusesADoubleRelease() {
        val pool = SynchronizedPool<StringBuilder>(1)
        val first = StringBuilder()

        pool.release(first)
        assertFalse(pool.release(StringBuilder()))
        assertThrows(IllegalStateException::class.java) { pool.release(first) }
        assertSame(first, pool.acquire())
        assertNull(pool.acquire())
    }

}
