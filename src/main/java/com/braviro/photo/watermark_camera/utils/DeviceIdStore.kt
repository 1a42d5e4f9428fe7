/*
 * Implements StringStore: getText returns "au_u" from a package-named SharedPreferences file only
 * when "au_p" equals "_adhoc", and null otherwise. getLabel and setText share one MMKV key.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import com.tencent.mmkv.MMKV

class DeviceIdStore(private val context: Context) : StringStore {
    override fun getText(): String? {
        return context.getSharedPreferences(
            "mobclick_agent_user_${context.packageName}",
            Context.MODE_PRIVATE
        ).run {
            if (getString("au_p", null) == "_adhoc") {
                getString("au_u", null)
            } else {
                null
            }
        }
    }

    override fun getLabel(): String? {
        return storage.decodeString(KEY_DEVICE, null)
    }

    override fun setText(androidId: String) {
        storage.encode(KEY_DEVICE, androidId)
    }

    val storage: MMKV get() = MmkvStore.mmkv

    companion object {
        private const val KEY_DEVICE = "androidId"
    }
}
