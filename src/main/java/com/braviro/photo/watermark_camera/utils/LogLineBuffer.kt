/*
 * Keeps the newest log lines up to a fixed capacity, with every method holding the instance lock.
 * A consumer drains all lines at once and can push an undelivered batch back with restoreLines.
 */
package com.braviro.photo.watermark_camera.utils

import java.util.ArrayDeque

/**
 * 保留最近 N 行日志的有界缓冲区。
 */
class LogLineBuffer(private val capacity: Int) {
    init {
        require(capacity > 0)
    }

    private val lines = ArrayDeque<String>(capacity)

    @Synchronized
    fun append(line: String) {
        // When the buffer is full, the oldest line is evicted first, so the size never exceeds
        // capacity.
        if (lines.size == capacity) lines.removeFirst()
        lines.addLast(line)
    }

    @Synchronized
    fun drainLines(): List<String> {
        if (lines.isEmpty()) return emptyList()
        val drained = lines.toList()
        lines.clear()
        return drained
    }

    /**
     * 将已经取出的日志片段插回队列头部，超出容量时丢弃最旧的行。
     */
    @Synchronized
    fun restoreLines(drainedLines: List<String>) {
        if (drainedLines.isEmpty()) return
        val newerLines = lines.toList()
        // Example: with capacity 3, drained [a, b] and lines appended since then [c, d], the
        // result is [b, c, d]. Restored lines stay older than newer ones, and overflow drops from
        // the front.
        lines.clear()
        (drainedLines + newerLines)
            .takeLast(capacity)
            .forEach(lines::addLast)
    }

}
