/*
 * Robolectric test: on an emulated device with no vendor ID service, registering a callback must
 * end in onIdError with an OAIDException, and onIdLoaded must not be called.
 */
package ad.internal

import com.bravalia.ad.cn_oaid.OAIDException
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OaidManagerTest {
    @Test
    fun withoutAnyVendorServiceTheRequestEndsInAnError() {
        var id: String? = null
        var error: Throwable? = null
        OaidCallbackRegistry.register(RuntimeEnvironment.getApplication(), object : IdCallback {
            override fun onIdLoaded(loaded: String) { id = loaded }
            override fun onIdError(t: Throwable) { error = t }
        })

        // Checked right after register, with no looper idled, so the test expects the outcome
        // before register returns.
        assertNull(id)
        assertTrue(error is OAIDException)
    }
}
