/*
 * Stores a per-watermark list of built-in option order strings in MMKV as JSON, under a key built
 * from the watermark key. Both methods return at once for watermarks whose order mode is NONE.
 * Loading puts any saved list onto the info, runs applyOrder, and rewrites storage only as noted
 * below. Saving runs applyOrder and then always writes.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.BaseWatermarkInfo

object BuiltInOrderStore {

    fun loadBuiltInOrder(info: BaseWatermarkInfo) {
        if (WatermarkItemOrderManager.findOrderMode(info.key) == WatermarkItemOrderMode.NONE) return

        // saveBuiltInOrder builds the same key string; the two must match or saved orders will not
        // load.
        val key = "watermarkBuiltInOrderV1_${info.key}"
        val mmkv = MmkvStore.mmkv
        val savedJson = mmkv.decodeString(key)
        val savedOrder = savedJson?.let {
            JsonUtils.fromJson(it, Array<String>::class.java)
        }

        // With nothing stored, the info keeps its current builtInOptionOrder, and applyOrder works
        // on that.
        if (savedOrder != null) {
            info.builtInOptionOrder = savedOrder.toMutableList()
        }

        WatermarkItemOrderManager.applyOrder(info)

        val finalOrder = info.builtInOptionOrder
        // A null order is serialized as an empty list rather than skipped.
        val finalJson = JsonUtils.toJson(finalOrder ?: emptyList<String>())
        // Only rewrite an order that was stored before and has changed
        if (savedJson != null && savedJson != finalJson) {
            MmkvStore.mmkv.encode(key, finalJson)
        }
    }

    fun saveBuiltInOrder(info: BaseWatermarkInfo) {
        if (WatermarkItemOrderManager.findOrderMode(info.key) == WatermarkItemOrderMode.NONE) return

        WatermarkItemOrderManager.applyOrder(info)

        val mmkv = MmkvStore.mmkv
        val key = "watermarkBuiltInOrderV1_${info.key}"
        mmkv.encode(key, JsonUtils.toJson(info.builtInOptionOrder ?: emptyList<String>()))
    }
}
