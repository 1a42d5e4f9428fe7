/*
 * Builds the text shown for an annual offer and normalizes plan titles. `buildComparison` takes
 * twelve times the first amount, subtracts the second, and expresses the difference as an amount
 * string and a percentage. Both strings come from `formatAmount` and `BigDecimal` arithmetic. The
 * methods keep no state.
 */
package com.braviro.photo.watermark_camera.activity

import java.math.BigDecimal
import java.math.RoundingMode

internal object SavingUtils {

    fun buildComparison(annualVipAmountFen: Int?, remainingMonthDays: Int?): AnnualSupportComparison? {
        val annual = annualVipAmountFen ?: return null
        val remaining = remainingMonthDays ?: return null
        // A missing, zero or negative input yields null, so callers hide the comparison.
        if (annual <= 0 || remaining <= 0) return null

        // Twelve times the first amount compared against the second
        val yearlyFen = annual * 12L
        val savingFen = yearlyFen - remaining
        // No comparison is produced when the difference is zero or negative.
        if (savingFen <= 0) return null

        // Example: 1000 and 5000 give 12000 − 5000 = 7000, and 700000 / 12000 truncates to "58.3".
        // A result of 50.0 prints as "50", and any positive value under 0.1 prints as "<0.1".
        // `Long` arithmetic prevents overflow in `100 * savingFen`.
        val percent = BigDecimal.valueOf(100 * savingFen)
            .divide(BigDecimal.valueOf(yearlyFen), 1, RoundingMode.DOWN)
            .let { value ->
                if (value.signum() == 0) "<0.1" else value.stripTrailingZeros().toPlainString()
            }
        val saving = formatAmount(savingFen)

        return AnnualSupportComparison(saving, percent)
    }

    fun formatAmount(amountFen: Long): String {
        // The value is read as hundredths: 7000 becomes "70.00" and 5 becomes "0.05".
        return BigDecimal.valueOf(amountFen, 2).toPlainString()
    }

    fun normalizeTitle(rawTitle: String): String {
        // Removes one fixed substring and trims the rest. A few known short labels, with or
        // without a space before the unit, are mapped to a longer fixed form. A blank result
        // becomes a dash, and any other title passes through unchanged.
        val title = rawTitle.replace("开屏", "").trim()
        return when (title) {
            "永久" -> "永久免广告"
            "360 天" -> "360 天免广告"
            "360天" -> "360 天免广告"
            "30 天" -> "30 天免广告"
            "30天" -> "30 天免广告"
            "" -> "—"
            else -> title
        }
    }
}
