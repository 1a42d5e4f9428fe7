/*
 * Robolectric test of the bind path: a fake IdsSupplier binder is registered so that bindService
 * to that component connects to it. The test then requests the OAID, runs the main looper, and
 * expects the fake's ID, no error, and the connection unbound afterwards.
 */
package ad.internal

import android.content.ComponentName
import android.os.Looper
import com.bravalia.ad.cn_oaid.repeackage.com.android.creator.IdsSupplier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OaidServiceConnectorTest {
    @Test
    fun readsTheIdFromTheBoundVendorServiceAndUnbinds() {
        val app = RuntimeEnvironment.getApplication()
        val service = object : IdsSupplier.Stub() {
            // With the interface attached, the binder's local lookup returns this stub, so calls
            // reach getOAID directly.
            init { attachInterface(this, "com.android.creator.IdsSupplier") }
            override fun getOAID() = "a1b2c3d4e5f60718"
            override fun asBinder() = this
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.android.creator", "com.android.creator.IdsService"), service
        )
        var id: String? = null
        var error: Throwable? = null

        MsaOaidProvider(app).requestOaid(object : IdCallback {
            override fun onIdLoaded(loaded: String) { id = loaded }
            override fun onIdError(t: Throwable) { error = t }
        })
        // Robolectric delivers the service connection on the main looper, so the callback runs
        // only once it is idled.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("a1b2c3d4e5f60718", id)
        assertNull(error)
        // Exactly one unbound connection shows the service was released after the ID was read.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }
}
