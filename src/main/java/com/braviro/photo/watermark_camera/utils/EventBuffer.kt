/*
 * Buffers events in a bounded queue until the single drain, after which addEvent returns each
 * event to the caller instead of storing it. Separate atomic flags gate the flush: tryFlush
 * succeeds only if allowed, after markReady, and while no other flush holds the flag that endFlush
 * releases.
 */
package com.braviro.photo.watermark_camera.utils

import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean

internal class EventBuffer(private val capacity: Int = 64) {
    private val pending = ArrayDeque<PendingUmengDiagnosticEvent>()
    private val scheduled = AtomicBoolean(false)
    private val ready = AtomicBoolean(false)
    private val flushing = AtomicBoolean(false)
    private var flushed = false

    init {
        require(capacity > 0)
    }

    @Synchronized
    fun addEvent(event: PendingUmengDiagnosticEvent): List<PendingUmengDiagnosticEvent> {
        if (flushed) return listOf(event)
        // When full, the oldest event is dropped; with capacity 64, the 65th add evicts the first.
        if (pending.size >= capacity) pending.removeFirst()
        pending.addLast(event)
        return emptyList()
    }

    fun markReady() = ready.set(true)
    fun trySchedule(): Boolean = scheduled.compareAndSet(false, true)
    fun cancelSchedule() = scheduled.set(false)
    fun tryFlush(allowed: Boolean): Boolean = allowed && ready.get() && flushing.compareAndSet(false, true)
    fun endFlush() = flushing.set(false)

    @Synchronized
    fun drain(): List<PendingUmengDiagnosticEvent> {
        if (flushed) return emptyList()
        // Set before emptying, so later drains return nothing and addEvent passes events through.
        flushed = true
        return buildList { while (!pending.isEmpty()) add(pending.removeFirst()) }
    }

    companion object
}
