/*
 * Caches, for each allowed table, the last validated JSON body with its ETag. Callers call
 * beginRequest, fetch, and then pass the snapshot to handleResponse. Per-table generations stop a
 * late, older response from overwriting what a newer request cached. Both methods synchronize on
 * the instance.
 */
package com.braviro.photo.watermark_camera.utils

import java.net.HttpURLConnection
import org.json.JSONObject

/** 按表缓存 JSON 响应，以原始正文 + ETag 保存，供条件请求使用 */
internal class JsonCache {

    data class Entry(val body: String, val etag: String)

    /** 一次请求的快照：所有代际检查都用「响应对应的代际」与这里记录的代际比较 */
    data class Request(val table: String, val generation: Long, val entry: Entry?)

    private val entries = linkedMapOf<String, Entry>() // table -> 已通过校验的正文 + ETag
    private val generations = linkedMapOf<String, Long>() // table -> 请求代际（在 beginRequest 中递增，首次请求为 1）

    /** 开始一次请求：递增该表的代际，并记下当前的缓存项 */
    @Synchronized
    fun beginRequest(table: String): Request {
        /**
         * Only "AdConfig" and "BaiduKey" pass; any other table throws IllegalArgumentException.
         */
        require(table in KEYS)
        val generation = (generations[table] ?: 0L) + 1L
        generations[table] = generation
        return Request(table, generation, entries[table])
    }

    /**
     * 处理响应：304 时返回缓存的正文；200 时解析并校验正文，仅当仍是该表的最新代际时才改写缓存。
     * 响应过大、非 JSON、校验失败或其他状态码都抛出异常
     */
    @Synchronized
    fun handleResponse(
        request: Request,
        responseCode: Int,
        etag: String?,
        body: String,
        validate: (JSONObject) -> Unit,
    ): JSONObject {
        if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // 304 必带校验 ETag 且正文为空
            val requestEtag = request.entry
            // A 304 needs a snapshot entry, a matching ETag and an empty body, or require throws.
            // It is served even if a newer request has started.
            require(requestEtag != null && etag == requestEtag.etag && body.isEmpty())
            return JSONObject(requestEtag.body)
        }
        // The size limit applies to UTF-8 bytes, which is 262144.
        if (responseCode != HttpURLConnection.HTTP_OK || body.toByteArray().size > MAX_BODY) {
            throw IllegalArgumentException("Failed requirement.")
        }
        val json = JSONObject(body)
        validate(json)
        // 仍是本次请求的最新代际才允许改写缓存
        if (generations[request.table] == request.generation) {
            // Only a quoted 64-hex-digit ETag is stored. A missing or different ETag removes the
            // entry so an outdated one isn't reused.
            if (etag != null && ETAG_PATTERN.matches(etag)) entries[request.table] = Entry(body, etag)
            else entries.remove(request.table)
        }
        return json
    }

    private companion object {
        val KEYS = setOf("AdConfig", "BaiduKey")
        const val MAX_BODY = 256 * 1024
        val ETAG_PATTERN = "\"[a-fA-F0-9]{64}\"".toRegex()
    }
}
