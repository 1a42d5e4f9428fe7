package com.braviro.photo.watermark_camera.utils

import kotlin.random.Random

/**
 * Plans one batch time change: SAME_TIME gives every photo that has a time field the chosen
 * time; RANDOM_INTERVAL starts at it and moves each next such photo on by 1 to 10 whole minutes
 * (the batch sheet's default bounds). Photos without a time field are skipped and do not count.
 */
object BatchTimePolicy {
    private const val MIN_STEP_MINUTES = 1L
    private const val MAX_STEP_MINUTES = 10L

    enum class Mode { SAME_TIME, RANDOM_INTERVAL }

    data class Entry(val id: String, val supportsTime: Boolean)

    data class Applied(val id: String, val time: Long)

    data class Plan(val applied: List<Applied>, val skipped: List<String>)

    fun planBatchTime(entries: List<Entry>, millis: Long, mode: Mode, random: Random = Random.Default): Plan {
        val applied = mutableListOf<Applied>()
        val skipped = mutableListOf<String>()
        var time = millis
        entries.forEach { entry ->
            if (!entry.supportsTime) {
                skipped += entry.id
                return@forEach
            }
            if (applied.isNotEmpty() && mode == Mode.RANDOM_INTERVAL) {
                time += random.nextLong(MIN_STEP_MINUTES, MAX_STEP_MINUTES + 1) * 60_000L
            }
            applied += Applied(entry.id, time)
        }
        return Plan(applied, skipped)
    }

    /** month is zero-based as the wheels give it; a local time that does not exist here throws. */
    fun toEpochMillis(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): Long =
        DateParser.toEpochMillis(year, month + 1, day, hour, minute, second)
            ?: throw IllegalArgumentException("No such local time: $year-${month + 1}-$day $hour:$minute:$second")
}
