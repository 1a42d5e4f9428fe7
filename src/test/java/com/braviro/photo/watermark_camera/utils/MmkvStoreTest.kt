package com.braviro.photo.watermark_camera.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MmkvStoreTest {
    @Test
    fun aValueWrittenThroughTheStoreIsReadBackByANewStoreInstance() {
        MmkvStore.initialize(RuntimeEnvironment.getApplication())
        MmkvStore.mmkv.encode("lastLocationLat", 39.91)

        // A new store instance: the cached MMKV is dropped, so the next access opens the id again.
        dropCachedMmkv()

        assertEquals(39.91, MmkvStore.mmkv.decodeDouble("lastLocationLat", 0.0), 0.0)
    }

    private fun dropCachedMmkv() =
        MmkvStore::class.java.getDeclaredField("mmkvInstance").apply { isAccessible = true }.set(null, null)
}
