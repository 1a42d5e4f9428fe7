/*
 * Delegates to StitchSessionStore.recoverPendingPhotos with the given context and returns that
 * call's result.
 */
package com.braviro.photo.watermark_camera.fragment

import android.content.Context
import com.braviro.photo.watermark_camera.utils.stitch.StitchSessionStore

internal fun recoverPendingStitchPhotos(
    store: StitchSessionStore,
    context: Context
) = store.recoverPendingPhotos(context)
