/*
 * Turns remote-config JSONObjects into AdConfig and BaiduKey objects. Each field is read through
 * readIntInRange, readString or readBoolean, and each of these throws on a wrong type or an
 * out-of-range value. parseBaiduKey then adds checks that span several fields after trimming. A
 * missing key also throws, because JSONObject.get raises JSONException.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.AdConfig
import com.braviro.photo.watermark_camera.model.BaiduKey
import org.json.JSONObject
import java.net.URI

/**
 * 远程配置的强类型解析，每个字段都带范围与必填性的校验，任一字段非法即抛出异常。
 *
 * 解析链路仅依赖 org.json。
 */
object ConfigJsonParser {

    /** 解析广告配置 */
    fun parseAdConfig(json: JSONObject): AdConfig = AdConfig().apply {
        // Each of a to d must be an integral JSON number between 0 and 10000 inclusive.
        a = readIntInRange(json, "a")
        b = readIntInRange(json, "b")
        c = readIntInRange(json, "c")
        d = readIntInRange(json, "d")
        showRewardAd = readBoolean(json, "showRewardAd")
        showServiceAd = readBoolean(json, "showServiceAd")
    }

    /** 百度地图 Key 与开关配置，对必填性与 URL 合法性做校验 */
    fun parseBaiduKey(json: JSONObject): BaiduKey = BaiduKey().apply {
        // Length limits are applied before trim, so a value padded with whitespace past the limit
        // is rejected even if its trimmed form would fit.
        baiduKey = readString(json, "baiduKey", 1024).trim()
        topPicture = readString(json, "topPicture", 135168).trim()
        topUrl = readString(json, "topUrl", 2048).trim()
        showSDevelopers = readBoolean(json, "showSDevelopers")
        require(baiduKey.isNotEmpty())
        // The picture and the URL must both be empty or both be present; one without the other
        // fails.
        require((topPicture.isEmpty()) == (topUrl.isEmpty()))
        if (topUrl.isNotEmpty()) {
            val uri = URI(topUrl)
            // The scheme is lowercased, so HTTPS passes. A URL with no scheme gives null, which is
            // not in the set and fails.
            require(uri.scheme?.lowercase() in setOf("https", "http"))
            // A host is required, and any user-info part such as user@ makes the URL invalid.
            require(!uri.host.isNullOrEmpty() && uri.rawUserInfo == null)
        }
    }

    /** 读取字符串，非字符串或长度越界均抛错 */
    fun readString(json: JSONObject, key: String, maxLength: Int): String =
        (json.get(key) as? String)?.also { require(it.length <= maxLength) }
            ?: throw IllegalStateException("invalid_string")

    /** 读取 Int，类型错误或越界均抛错 */
    fun readIntInRange(json: JSONObject, key: String): Int {
        val value = json.get(key)
        // Doubles such as 5.0 are rejected even when whole. A Long is range-checked before
        // narrowing, so toInt cannot overflow.
        require(value is Int || value is Long)
        val int = (value as Number).toLong()
        require(int in 0..10000)
        return int.toInt()
    }

    /** 读取 Boolean，缺失或类型错误均抛错 */
    fun readBoolean(json: JSONObject, key: String): Boolean =
        json.get(key) as? Boolean ?: throw IllegalStateException("invalid_boolean")
}
