/*
 * Removes postal codes repeated in an AddressParts line and tidies the rest. formatAddress runs
 * normalizeArgentinaPostal first, may drop a number equal to the postal code, and then collects
 * character ranges. These are labelled six-digit codes, plus occurrences of the postal code that
 * do not lie wholly inside another part's text, each widened over a label just before it. Those
 * characters are cut and leftover separators are collapsed; if only punctuation or the country
 * would remain, the line is kept as it was.
 */
package com.braviro.photo.watermark_camera.utils

import java.text.Normalizer
import java.util.Locale

object AddressNormalizer {
    /**
     * A label from a fixed set, an optional ASCII or full-width colon, then exactly six Unicode
     * decimal digits followed by end of text, whitespace, comma or semicolon, which the lookahead
     * leaves in place. Matches are removed whatever postalCode holds.
     */
    private val POSTAL_CODE_REGEX = Regex(
        "(?:邮政编码|郵政編碼|邮编|郵編)\\s*[:：]?\\s*[\\p{Nd}]{6}(?=\$|[\\s,，;；])",
    )

    /**
     * Ends with optional whitespace anchored at the end because it runs on the text before a code,
     * so it only finds a label followed by nothing but whitespace and an optional colon.
     */
    private val POSTAL_CODE_LABEL_REGEX = Regex(
        "(?:邮政编码|郵政編碼|邮编|郵編|postal\\s*code|postcode|zip(?:\\s*code)?|pin(?:\\s*code)?|plz|〒)\\s*[:：]?\\s*\$",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Builds a comparison key: NFKC folds full-width forms, each decimal digit of any script
     * becomes its ASCII digit, whitespace and dash variants are removed and letters are
     * uppercased, so "１００－０００１" and "100 0001" both give "1000001".
     */
    private fun normalizeKey(value: String): String {
        return Normalizer.normalize(value, Normalizer.Form.NFKC)
            .map { char ->
                if (char.isDigit()) Character.digit(char, 10).toString() else char.toString()
            }
            .joinToString("")
            .replace(Regex("[\\s\\-‐‑–－]"), "")
            .uppercase(Locale.ROOT)
    }

    private fun MatchResult.rangeOf(): IntRange = range

    private fun MatchResult.matchRange(): IntRange = range

    /**
     * Compares normalizeKey of both sides, so spacing, dash style, digit script and case are
     * ignored.
     */
    private fun MatchResult.valueMatches(value: String): Boolean {
        return normalizeKey(this.value) == normalizeKey(value)
    }

    /**
     * A match is kept only when the postal code is five characters long or ends with the
     * captured suffix. It must also not lie wholly inside an occurrence of street, premise,
     * feature name or number.
     */
    private fun MatchResult.isOutsideRanges(value: String, ranges: List<IntRange>): Boolean {
        // For postal code "C1425DKA", "C1425 DKA" passes and "C1425 XYZ" fails; for "C1425" any
        // suffix passes.
        val isAreaCode = value.length == 5 || value.endsWith(groupValues[1])
        return isAreaCode && ranges.none { area -> rangeOf().first >= area.first && rangeOf().last <= area.last }
    }

    private fun Set<String>.filterBlocked(value: String?): String? {
        return value?.takeIf { it.trim() !in this }
    }

    fun formatAddress(original: AddressParts): AddressParts {
        val fields = normalizeArgentinaPostal(original)
        // The number is dropped when it only repeats the postal code next to a lettered premise.
        val withoutDuplicatePostal = fields.number?.let { number ->
            if (number == fields.postalCode && fields.premise?.isNotBlank() == true && fields.premise != number && fields.premise.any { it.isLetter() }) {
                fields.copy(number = null)
            } else {
                fields
            }
        } ?: fields
        val lineRange = withoutDuplicatePostal.line?.let { address ->
            val lineRanges = mutableListOf<IntRange>()

            POSTAL_CODE_REGEX.findAll(address).forEach { match ->
                lineRanges += match.rangeOf()
            }

            withoutDuplicatePostal.postalCode?.trim()?.takeIf(String::isNotEmpty)?.let { postalCode ->
                val postalPattern = buildString {
                    append("(?<![A-Za-z0-9])")
                    for (char in postalCode) {
                        when {
                            char.isDigit() -> append("\\p{Nd}")
                            char.isWhitespace() -> append("\\s*")
                            char in "-‐‑–－" -> append("[-‐‑–－]")
                            else -> append(Regex.escape(char.toString()))
                        }
                    }
                    append("(?![A-Za-z0-9号號])")
                }
                // Joined as "number street" and "streetnumber" so a code inside a
                // street-and-number span is protected too.
                val streetAndNumber = withoutDuplicatePostal.number?.let { number ->
                    withoutDuplicatePostal.street?.let { street -> "$number $street" }
                }
                val numberAndStreet = withoutDuplicatePostal.street?.let { street ->
                    withoutDuplicatePostal.number?.let { number -> "$street$number" }
                }
                // Labels that normalize to the postal code are dropped, or the code would shield
                // itself; with postal code "1000001" a district "100-0001" is not used.
                val blockedLabels = listOfNotNull(
                    withoutDuplicatePostal.street,
                    withoutDuplicatePostal.premise,
                    withoutDuplicatePostal.featureName,
                    withoutDuplicatePostal.city,
                    withoutDuplicatePostal.district,
                    streetAndNumber,
                    numberAndStreet,
                ).filter { it.isNotBlank() && normalizeKey(it) != normalizeKey(postalCode) }
                // Postal-code-like text inside other address parts is left alone.
                val locationLabelRanges = blockedLabels.flatMap { label ->
                    Regex(Regex.escape(label), RegexOption.IGNORE_CASE).findAll(address).map { it.rangeOf() }.toList()
                }

                // Since pattern digits match any digit, valueMatches keeps only hits with the same
                // digits, so "1000001" does not remove "1234567".
                Regex(postalPattern, RegexOption.IGNORE_CASE).findAll(address)
                    .filter { it.valueMatches(postalCode) }
                    .forEach { match ->
                        val range = match.rangeOf()
                        if (locationLabelRanges.any { range.first >= it.first && range.last <= it.last }) {
                            return@forEach
                        }

                        // A preceding postal code label is removed together with the code.
                        val prefix = address.substring(0, range.first)
                        var markerStart = range.first
                        // For "〒100-0001 Tokyo" with postal code "100-0001", the label sits at 0
                        // and the code at 1..8, so 0..8 is removed.
                        POSTAL_CODE_LABEL_REGEX.find(prefix)?.let { marker ->
                            markerStart = marker.rangeOf().first
                        }

                        lineRanges += IntRange(markerStart, range.last)
                    }
            }

            lineRanges
        }.orEmpty()
        if (lineRange.isEmpty()) {
            return withoutDuplicatePostal
        }

        // Removing "100-0001" from "Chiyoda, 100-0001, Tokyo" leaves "Chiyoda, , Tokyo", which the
        // clean-up turns into "Chiyoda,, Tokyo" and then "Chiyoda, Tokyo".
        val normalizedLine = buildString {
            withoutDuplicatePostal.line.orEmpty().forEachIndexed { index, char ->
                if (lineRange.none { range -> index >= range.first && index <= range.last }) {
                    append(char)
                }
            }
        }
            .replace(Regex("[ \\t]{2,}"), " ")
            .replace(Regex("\\s+([,，;；،、])"), "$1")
            .replace(Regex("([,，;；،、])\\s*[,，;；،、]+"), "$1")
            .replace(Regex("、\\s+"), "、")
            .trim(' ', '\t', ',', '，', ';', '；', '،', '、')
        // The country is stripped only for the test below; the returned line keeps it.
        val sanitizedLine = withoutDuplicatePostal.country
            ?.takeIf { it.isNotBlank() }
            ?.let { normalizedLine.replace(it, "") }
            ?: normalizedLine

        // With line "100-0001 Japan" and country "Japan" only the country would remain, so the
        // parts come back with the original line.
        if (!sanitizedLine.any { it.isLetterOrDigit() }) {
            return withoutDuplicatePostal
        }

        return withoutDuplicatePostal.copy(line = normalizedLine)
    }

    // Removes the "A1234 XYZ" form of an Argentine postal code from the line and drops parts equal to its suffix.
    private fun normalizeArgentinaPostal(fields: AddressParts): AddressParts {
        if (fields.countryCode != "AR" && !fields.country.equals("Argentina", true)) {
            return fields
        }

        val postalCode = fields.postalCode?.uppercase(Locale.ROOT) ?: return fields
        // After uppercasing, one letter and four digits, optionally followed by three letters,
        // e.g. "C1425" or "C1425DKA".
        if (!Regex("[A-Z][0-9]{4}(?:[A-Z]{3})?").matches(postalCode)) {
            return fields
        }

        val line = fields.line ?: return fields
        // The letter and four digits, e.g. "C1425"; the regex then needs three uppercase letters
        // after optional spaces or tabs, and it is case-sensitive on the line.
        val legacyPostalCode = postalCode
            .take(5)
        val legacyPostalCodeRegex = Regex("(?<![A-Za-z0-9])${Regex.escape(legacyPostalCode)}[ \\t]*([A-Z]{3})(?![A-Za-z0-9])")
        // Case-sensitive occurrences of street, premise, feature name and number in the line;
        // parts equal to the postal code are left out so they cannot shield it.
        val streetRangs = listOfNotNull(fields.street, fields.premise, fields.featureName, fields.number)
            .filter { it.isNotBlank() && it != postalCode }
            .flatMap { street ->
                Regex(Regex.escape(street)).findAll(line).map { it.matchRange() }.toList()
            }

        val matches = legacyPostalCodeRegex.findAll(line)
            .filter { it.isOutsideRanges(postalCode, streetRangs) }
            .toList()
        if (matches.isEmpty()) {
            return fields
        }

        // Suffixes such as "DKA"; a district, city or region equal to one after trimming becomes
        // null.
        val blockedSuffixes = matches.map { it.groupValues[1] }.toSet()
        val normalizedLine = buildString {
            line.forEachIndexed { index, char ->
                if (matches.none { index >= it.rangeOf().first && index <= it.rangeOf().last }) {
                    append(char)
                }
            }
        }
            .replace(Regex("[ \\t]+([,，])"), "$1")
            .replace(Regex("([,，])\\s*[,，]+"), "$1")
            .replace(Regex("[ \\t]{2,}"), " ")
            .trim(' ', ',', '，')

        return fields.copy(
            line = normalizedLine,
            district = blockedSuffixes.filterBlocked(fields.district),
            city = blockedSuffixes.filterBlocked(fields.city),
            region = blockedSuffixes.filterBlocked(fields.region),
        )
    }
}
