/*
 * Maps EXIF make and model to a display name using a tab-separated table read from a raw resource
 * on first lookup. Candidate keys are tried in a fixed order, and a Xiaomi prefix is then
 * rewritten in Chinese.
 */
package com.braviro.photo.watermark_camera.utils

import app.resources.ApplicationHolder
import app.resources.ArrayRes

/** 将 EXIF 上的品牌/型号解析为展示用型号名，型号缺失时返回 null */
internal object CameraModels {

    private val cameraModels by lazy { loadCameraModels() }

    private fun loadCameraModels(): Map<String, String> {
        // A lookup before the application is set throws IllegalStateException, and the lazy
        // delegate retries on the next access.
        val context = checkNotNull(ApplicationHolder.application)
        return context.resources.openRawResource(ArrayRes.camera_model_names)
            .bufferedReader()
            .useLines { lines ->
                lines.associate { line ->
                    line.substringBefore('\t') to line.substringAfter('\t')
                }
            }
    }

    /**
     * 型号先按原样、再按去掉 `品牌 ` 前缀后的形式在名称库中查找，两种形式都会再以 `品牌/型号` 为键查找；
     * 都查不到则原样返回 EXIF 的型号
     * 以 `Xiaomi ` 开头的结果把该前缀换成 `小米 `
     */
    fun resolveModelName(brand: String?, model: String?): String? {
        val raw = model?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val makerName = (brand ?: "").trim().uppercase()
        val upperModel = raw.uppercase()
        val withoutPrefix = if (makerName.isNotEmpty()) upperModel.removePrefix("$makerName ") else upperModel
        // For brand "Xiaomi" and model "Xiaomi 13", the keys tried are "XIAOMI 13", "XIAOMI/XIAOMI
        // 13", "13" and "XIAOMI/13", then it falls back to "Xiaomi 13", which is shown as "小米 13".
        val resolved = cameraModels[upperModel]
            ?: cameraModels["$makerName/$upperModel"]
            ?: cameraModels[withoutPrefix]
            ?: cameraModels["$makerName/$withoutPrefix"]
            ?: raw
        return when {
            resolved.startsWith("Xiaomi ", ignoreCase = true) -> {
                "小米 ${resolved.substringAfter(' ')}"
            }

            else -> {
                resolved
            }
        }
    }
}
