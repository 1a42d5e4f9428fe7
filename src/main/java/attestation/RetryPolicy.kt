package attestation

/** 归因 OAID 补读的重试节奏：失败越多间隔越长，首次启动 7 天后不再重试。 */
object RetryPolicy {
    private const val MIN_DELAY_MS = 2_000L
    private const val MAX_DELAY_MS = 300_000L
    private const val WINDOW_MS = 7L * 24 * 60 * 60 * 1000

    /** Failures 1..5 give 2 s, 10 s, 50 s, 250 s, 300 s; counts outside are clamped. */
    fun delayMillis(failures: Int): Long {
        var delay = MIN_DELAY_MS
        repeat(failures.coerceIn(1, 5) - 1) { delay *= 5 }
        return delay.coerceAtMost(MAX_DELAY_MS)
    }

    /** Retries are due only within seven days after the first open. */
    fun isDue(nowMillis: Long, firstOpenAt: Long): Boolean = nowMillis - firstOpenAt < WINDOW_MS
}
