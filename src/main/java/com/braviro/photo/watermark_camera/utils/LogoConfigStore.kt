/*
 * Stores per-logo custom text in MMKV and turns it into render snapshots. loadLogo reads each
 * field, falling back to defaultLogo, and cleans it by wrapping for indexes up to 5 or by
 * normalizeText above 5; saveLogo cleans the input the same way and writes it under keys from
 * fieldKey. getLogo and getAuthorizedLogo both go through resolveLogo and differ only in where the
 * authenticity code comes from. loadLogo and saveLogo are synchronized on the object.
 */
package com.braviro.photo.watermark_camera.utils

import com.tencent.mmkv.MMKV

/**
 * 定制LOGO文本存储工具.
 */
object LogoConfigStore {
    /**
     * The footer defaults to empty, and loadLogo always returns it empty for index 5 and below.
     */
    data class CustomCopy(
        val title: String,
        val subtitle: String,
        val footer: String = "",
    )

    /**
     * Indexes 6 and 7 split the default into title, subtitle and footer; any other index gets a
     * two-part default with an empty footer.
     */
    fun defaultLogo(index: Int): CustomCopy {
        return when (index) {
            6 -> CustomCopy("极速水印", "相机", "永久免费")
            7 -> CustomCopy("极速", "水印相机", "永久免费")
            else -> CustomCopy("极速水印相机", "永久免费")
        }
    }

    fun defaultTitle(): String = ActivationCodes.generateCode()
    fun defaultAuthCode(): String = "A8K3M7Q2P6TR"

    /**
     * Index 5 title and subtitle keep their own flat keys; every other field maps to
     * officialLogoCustom.<index>.<field>, e.g. (6, "footer") gives "officialLogoCustom.6.footer".
     */
    private fun fieldKey(logoIndex: Int, field: String): String {
        if (logoIndex == 5 && (field == "title" || field == "subtitle")) {
            return if (field == "title") {
                "officialLogoCustomTitle"
            } else {
                "officialLogoCustomSubtitle"
            }
        }
        return "officialLogoCustom.$logoIndex.$field"
    }

    /**
     * Each run of line breaks of any kind becomes one space, empty pieces are dropped and the
     * result trimmed, so "A\r\n\nB" gives "A B"; if nothing remains the fallback is used before
     * the grapheme limit is applied.
     */
    private fun normalizeText(raw: String, fallback: String, maxLen: Int): String {
        val normalized = raw.split(Regex("[\\r\\n\\u0085\\u2028\\u2029]+"))
            .filter { it.isNotEmpty() }
            .joinToString(" ")
            .trim()

        val effective = normalized.ifEmpty { fallback }
        return GraphemeTextUtils.substringByGraphemes(effective, maxLen)
    }

    private fun readField(
        mmkv: com.tencent.mmkv.MMKV,
        logoIndex: Int,
        field: String,
        default: String,
        maxLen: Int,
    ): String {
        val raw = mmkv.decodeString(fieldKey(logoIndex, field), default)
        // A null read becomes empty text.
        val safe = raw ?: ""
        // Indexes up to 5 use wrapLines16 for the title and wrapLines24 for the rest and skip
        // normalizeText, so the default fallback and maxLen do not apply to them.
        return if (logoIndex <= 5) {
            if (field == "title") {
                ActivationCodes.wrapLines16(safe)
            } else {
                ActivationCodes.wrapLines24(safe)
            }
        } else {
            normalizeText(safe, default, maxLen)
        }
    }

    @Synchronized
    fun loadLogo(logoIndex: Int): CustomCopy {
        val d = defaultLogo(logoIndex)
        val mmkv = MmkvStore.mmkv
        return CustomCopy(
            title = readField(mmkv, logoIndex, "title", d.title, 16),
            subtitle = readField(mmkv, logoIndex, "subtitle", d.subtitle, 24),
            footer = if (logoIndex > 5) {
                // Only indexes above 5 read a footer.
                readField(mmkv, logoIndex, "footer", d.footer, 24)
            } else {
                ""
            },
        )
    }

    @Synchronized
    fun saveLogo(logoIndex: Int, title: String, subtitle: String, footer: String) {
        // Nothing is saved unless OrientationMapper.isReversedOrientation accepts the index.
        if (!OrientationMapper.isReversedOrientation(logoIndex)) return
        val d = defaultLogo(logoIndex)
        // Index 5 text is wrapped, not normalized, and has no footer; other indexes are normalized
        // against their defaults, so empty input stores the default text.
        val normalized = if (logoIndex == 5) {
            CustomCopy(
                title = ActivationCodes.wrapLines16(title),
                subtitle = ActivationCodes.wrapLines24(subtitle),
            )
        } else {
            CustomCopy(
                title = normalizeText(title, d.title, 16),
                subtitle = normalizeText(subtitle, d.subtitle, 24),
                footer = normalizeText(footer, d.footer, 24),
            )
        }

        val mmkv = MmkvStore.mmkv
        mmkv.encode(fieldKey(logoIndex, "title"), normalized.title)
        mmkv.encode(fieldKey(logoIndex, "subtitle"), normalized.subtitle)
        // Index 5 never writes a footer key.
        if (logoIndex != 5) {
            mmkv.encode(fieldKey(logoIndex, "footer"), normalized.footer)
        }
    }

    private fun resolveLogo(
        logoIndex: Int?,
        authCodeProvider: () -> String,
    ): OfficialLogoRenderSnapshot? {
        val mmkv = MmkvStore.mmkv
        // With no explicit index the stored logoIndex is used, defaulting to 0.
        val index = logoIndex ?: mmkv.decodeInt("logoIndex", 0)
        val authenticityEnabled = mmkv.decodeBool("officialLogoAuthenticityEnabled", false)
        // Index -1 with authenticity on yields a snapshot with empty texts and only a code, before
        // the validity check runs.
        if (index == -1 && authenticityEnabled) {
            return OfficialLogoRenderSnapshot(index, "", "", authCodeProvider())
        }
        // Any other index that isValidOrientation rejects gives null, not a fallback logo.
        if (!OrientationMapper.isValidOrientation(index)) return null
        val logo = loadLogo(index)
        // authCodeProvider is called only when authenticity is enabled.
        return OfficialLogoRenderSnapshot(
            styleIndex = index,
            customTitle = logo.title,
            customSubtitle = logo.subtitle,
            authenticityCode = if (authenticityEnabled) authCodeProvider() else null,
            customFooter = logo.footer,
        )
    }

    /**
     * A raw logoIndex outside the canonical set is invalid; it must not silently fall back
     * to another logo.
     */
    fun getLogo(logoIndex: Int? = null): OfficialLogoRenderSnapshot? = resolveLogo(logoIndex) { defaultTitle() }

    /**
     * Same as [getLogo], but uses the fixed default authenticity code.
     */
    fun getAuthorizedLogo(logoIndex: Int? = null): OfficialLogoRenderSnapshot? = resolveLogo(logoIndex) { defaultAuthCode() }
}
