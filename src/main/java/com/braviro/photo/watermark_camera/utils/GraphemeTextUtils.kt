package com.braviro.photo.watermark_camera.utils

import android.icu.text.BreakIterator
import android.text.Editable
import android.view.inputmethod.BaseInputConnection
import java.util.Locale

/**
 * Splits editable text only on grapheme-cluster boundaries.
 *
 * Text with an active composing span is never edited here.
 */
internal object GraphemeTextUtils {
    fun countGraphemes(text: String): Int {
        // Locale.ROOT keeps the count from depending on the device locale.
        val iterator = BreakIterator.getCharacterInstance(Locale.ROOT)
        iterator.setText(text)
        var count = 0
        while (iterator.next() != BreakIterator.DONE) {
            count++
        }
        return count
    }

    fun hasComposingSpan(text: Editable): Boolean = BaseInputConnection.getComposingSpanStart(text) >= 0

    /** Removes graphemes beyond the limit unless the text has an active composing span. */
    fun trimToGraphemeLimit(text: Editable, limit: Int) {
        // The text is not edited while composing, so the input method's composing region stays
        // intact.
        if (hasComposingSpan(text)) return

        val keep = substringByGraphemes(text.toString(), limit)
        // keep is a prefix of the text, so only the UTF-16 tail past its length is deleted.
        if (keep.length < text.length) {
            text.delete(keep.length, text.length)
        }
    }

    fun substringByGraphemes(text: String, limit: Int): String {
        val iterator = BreakIterator.getCharacterInstance(Locale.ROOT)
        iterator.setText(text)
        var end = iterator.first()
        // A negative limit is treated as zero and yields an empty string.
        repeat(limit.coerceAtLeast(0)) {
            end = iterator.next()
            // If the text has fewer graphemes than the limit, it is returned unchanged.
            if (end == BreakIterator.DONE) return text
        }
        return text.substring(0, end)
    }
}
