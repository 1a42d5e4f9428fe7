/*
 * Searches a watermark catalog by free text and keeps a short, most-recent-first list of picked
 * watermark keys in shared preferences. Each instance loads a JSON object from a raw resource
 * once, mapping a watermark key to extra searchable text. search normalizes the query, each
 * entry's name and that text, ranks the matches and sorts them by rank. The companion functions
 * need no instance and share one preferences file: recordRecent rewrites the list that
 * getRecentKeys reads.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import android.content.SharedPreferences
import com.braviro.photo.watermark_camera.R
import com.braviro.photo.watermark_camera.model.WatermarkListItemInfo
import org.json.JSONObject
import java.text.Normalizer

/**
 * 水印搜索工具，以及水印选择器最近使用列表的存储
 */
internal class WatermarkExporter(context: Context) {
    /**
     * Read eagerly in the constructor, so a missing resource or invalid JSON makes construction
     * throw.
     */
    private val searchTerms: JSONObject = context.resources
        .openRawResource(R.raw.template_search_terms)
        .bufferedReader().use { JSONObject(it.readText()) }

    /**
     * A term matches if it occurs in name or meaning. It also matches if it starts or ends with a
     * split piece of meaning that has at least 2 characters, is at least 2 characters shorter than
     * the term, and leaves a remainder found in name or meaning. For example, term "redsky" with
     * piece "red" leaves "sky".
     */
    fun matchesTerms(term: String, name: String, meaning: String): Boolean {
        if (term in name || term in meaning) return true
        val words = meaning.split(*charArrayOf())
        return words.any { w ->
            if (w.length < 2) return@any false
            if (term.length < w.length + 2) return@any false
            if (term.startsWith(w)) {
                val r = term.drop(w.length)
                if (r in name || r in meaning) return@any true
            }
            if (term.endsWith(w)) {
                val l = term.dropLast(w.length)
                if (l in name || l in meaning) return@any true
            }
            false
        }
    }

    fun normalizeText(s: String): String {
        // NFKC folds full-width and compatibility characters to plain forms before lowercasing, so
        // full-width Latin letters compare equal to ASCII.
        return Normalizer.normalize(s, Normalizer.Form.NFKC).lowercase()
            .replace(stripRegex, "")
            .trim()
    }

    fun search(
        catalog: List<WatermarkListItemInfo>,
        query: String
    ): List<WatermarkListItemInfo> {
        val q = normalizeText(query)
        val terms = q.split(Regex("")).filter { it.isNotEmpty() }
        // A query that normalizes to nothing returns an empty list.
        if (terms.isEmpty()) return emptyList()
        val terms2 = terms.joinToString("")

        return catalog.mapNotNull { w ->
            val name = normalizeText(w.name)
            // optString gives an empty string for keys absent from the JSON, so such entries match
            // on their name only.
            val meaning = normalizeText(searchTerms.optString(w.watermarkKey))

            // Rank 0 is an exact name match, 1 a substring of the name, and 2 means every term
            // passes matchesTerms; anything else is dropped. The sort is stable, so entries with
            // equal ranks keep catalog order.
            val rank = when {
                name == terms2 -> 0
                terms2 in name -> 1
                terms.all { matchesTerms(it, name, meaning) } -> 2
                else -> return@mapNotNull null
            }
            rank to w
        }.sortedWith(compareBy { it.first }).map { it.second }
    }

    companion object {
        fun getPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences("watermark_picker", Context.MODE_PRIVATE)

        /**
         * Blank and duplicate entries are dropped while the stored order is kept; a missing value
         * yields an empty list.
         */
        fun getRecentKeys(context: Context): List<String> =
            (getPrefs(context).getString("recent", "") ?: "").split(*charArrayOf())
                .filter { it.isNotBlank() }
                .distinct()

        fun recordRecent(context: Context, key: String) {
            // Puts key first, lets distinct drop its older copy, and keeps the four newest; apply
            // writes asynchronously.
            val keys = (listOf(key) + getRecentKeys(context)).distinct().take(4)
            getPrefs(context).edit().putString("recent", keys.joinToString("|")).apply()
        }

        private val stripRegex = Regex("")
    }
}
