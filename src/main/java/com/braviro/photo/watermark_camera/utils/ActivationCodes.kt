/*
 * Checks, generates and formats activation codes over a 32-character alphabet of 24 uppercase
 * letters and 8 digits. Each generated code has 12 characters with at least one letter and one
 * digit, so it passes isValidCode. The text helpers only flatten line breaks and truncate.
 */
package com.braviro.photo.watermark_camera.utils

import java.security.SecureRandom
import java.util.Random

/** 激活码格式校验、生成与显示格式化 */
object ActivationCodes {

    /** 验证码模式：10位或12位，只含允许的字符，且至少含 1 个字母与 1 个数字 */
    fun isValidCode(code: String): Boolean {
        // Both lengths pass even though generation yields only 12; lowercase input fails the
        // charset check.
        if (code.length != 10 && code.length != 12) return false
        if (!code.all { it in CODE_CHARSET }) return false
        if (!code.any { it in LETTERS }) return false
        if (!code.any { it in DIGITS }) return false
        return true
    }

    /** 生成随机激活码（12位：1字母+1数字+10任意，Fisher-Yates 洗牌打乱位置） */
    fun generateCode(random: Random = SecureRandom()): String {
        val chars = CharArray(12)
        // Slots 0 and 1 guarantee one letter and one digit, and the shuffle below then moves them
        // to random positions.
        chars[0] = LETTERS[random.nextInt(LETTERS.length)]
        chars[1] = DIGITS[random.nextInt(DIGITS.length)]
        for (i in 2 until 12) chars[i] = CODE_CHARSET[random.nextInt(CODE_CHARSET.length)]
        for (i in chars.lastIndex downTo 1) {
            val j = random.nextInt(i + 1)
            chars[i] = chars[j].also { chars[j] = chars[i] }
        }
        return String(chars)
    }

    /** 格式化为 "防伪 <激活码>" */
    fun formatCode(code: String): String = "防伪 $code"

    /**
     * 将原文中的换行符替换为空格，然后只保留前 [charsPerLine] 个字符
     */
    fun wrapLines24(text: String): String = wrapText(text, 24)

    fun wrapLines16(text: String): String = wrapText(text, 16)

    private fun wrapText(text: String, charsPerLine: Int): String {
        // A CRLF pair becomes two spaces, and both count toward the limit: "ab\r\ncd" gives "ab
        // cd".
        return text.replace('\n', ' ').replace('\r', ' ').take(charsPerLine)
    }

    private val LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ"

    private val DIGITS = "23456789"

    // 不含 O、0、I、1
    private val CODE_CHARSET = LETTERS + DIGITS
}
