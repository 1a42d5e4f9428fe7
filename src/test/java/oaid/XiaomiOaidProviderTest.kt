/*
 * With no vendor provider present, the Xiaomi OAID provider must report itself unavailable and
 * give null for the OAID.
 */
package oaid

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class XiaomiOaidProviderTest {
    @Test
    fun absentVendorProviderAnswersUnavailable() {
        assertFalse(XiaomiOaidProvider.isAvailable())
        assertNull(XiaomiOaidProvider.getOaid(RuntimeEnvironment.getApplication()))
    }
}
