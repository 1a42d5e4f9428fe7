/*
 * Tracks, in MMKV flags, whether the user has a support purchase history, and runs callbacks once
 * that state is known. runWhenSupportReady runs its callback at once when checkPurchaseHistory or
 * TrialPolicy says no query is needed. Otherwise it queues the callback, and only the first caller
 * while no query is scheduled starts queryPaymentRecords. On a result, the flags are written and
 * registered listeners are notified. Whatever the outcome, the queued callbacks are flushed once.
 * One lock guards the listener set, the queue and the scheduled flag, and every callback is
 * invoked outside that lock.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

/** Also reached as SupportStateManager. */
typealias SupportStateManager = SupportBenefitRefresher

object SupportBenefitRefresher {
    private val lock = Any()
    private val listeners = mutableSetOf<() -> Unit>()
    /**
     * True while a query is in flight; only flushPendingListeners resets it.
     */
    private var listenersScheduled = false
    private val pendingUpdates = mutableListOf<() -> Unit>()

    fun runWhenSupportReady(context: Context, onUpdated: () -> Unit = { }) {
        val mmkv = MmkvStore.mmkv
        if (checkPurchaseHistory()) {
            runCatching(onUpdated)
            return
        }
        val checked = mmkv.decodeBool("supportPurchaseHistoryChecked", false)
        if (!TrialPolicy.needsPurchaseHistoryQuery(checked, DeviceIdProvider.getCachedDeviceId(), mmkv.decodeLong("firstStartTime", 0L))) {
            runCatching(onUpdated)
            return
        }
        val shouldQuery = synchronized(lock) {
            // This re-check under the lock catches a query that finished on another thread after
            // the unlocked check above.
            if (!mmkv.decodeBool("supportPurchaseHistoryChecked", false)) {
                pendingUpdates.add(onUpdated)
                // This yields the negation of the old value, so only the caller that flips it from
                // false to true starts a query.
                !listenersScheduled.also { listenersScheduled = true }
            } else {
                false
            }
        }
        if (!shouldQuery) {
            // If the query already finished, the callback runs directly; otherwise it stays queued
            // and runs on the flush.
            if (mmkv.decodeBool("supportPurchaseHistoryChecked", false)) onUpdated()
            return
        }
        // The result callback, the failure callback and the outer onFailure can all reach
        // releaseOnce, but the compare-and-set lets only the first one flush.
        val released = AtomicBoolean(false)
        fun releaseOnce() {
            if (released.compareAndSet(false, true)) flushPendingListeners()
        }
        runCatching {
            SupportPaymentCoordinator.queryPaymentRecords(
                context = context.applicationContext,
                onResult = { records ->
                    runCatching {
                        // A stored true is kept even when this query returns no records, so an
                        // earlier positive result is not cleared here.
                        mmkv.encode("supportHasPurchaseHistory", records.isNotEmpty() || mmkv.decodeBool("supportHasPurchaseHistory", false))
                        mmkv.encode("supportPurchaseHistoryChecked", true)
                        mmkv.sync()
                    }.onSuccess { notifyListeners() }
                    releaseOnce()
                },
                onFailure = { releaseOnce() }
            )
        }.onFailure { releaseOnce() }
    }

    fun registerUpdateListener(listener: () -> Unit) { synchronized(lock) { listeners.add(listener) } }
    fun unregisterUpdateListener(listener: () -> Unit) { synchronized(lock) { listeners.remove(listener) } }
    fun shouldShowDevelopers(now: Long = System.currentTimeMillis()): Boolean {
        val store = MmkvStore.mmkv
        return TrialPolicy.isWeekElapsed(store.decodeBool("showSDevelopers", false), store.decodeLong("firstStartTime", 0L), now)
    }
    fun shouldShowSupportPrompt(now: Long = System.currentTimeMillis()): Boolean {
        val store = MmkvStore.mmkv
        // Called for its side effect, which may set the flags before they are read below.
        checkPurchaseHistory()
        return TrialPolicy.shouldShowPrompt(store.decodeBool("showSDevelopers", false), store.decodeBool("supportPurchaseHistoryChecked", false), store.decodeBool("supportHasPurchaseHistory", false), store.decodeLong("firstStartTime", 0L), now)
    }

    fun checkPurchaseHistory(): Boolean {
        val store = MmkvStore.mmkv
        var permanent = synchronized(lock) {
            // When TrialPolicy.shouldShowTrial accepts the stored flags, both history flags are
            // written, and the result is true only if the writes succeed.
            if (!TrialPolicy.shouldShowTrial(store.decodeBool("supportPurchaseHistoryChecked", false), store.decodeBool("supportAdFreePermanent", false), store.decodeLong("supportAdFreeExpireAt", 0L))) false else runCatching {
                store.encode("supportHasPurchaseHistory", true)
                store.encode("supportPurchaseHistoryChecked", true)
                store.sync()
            }.isSuccess
        }
        // Listeners are notified after the lock is released, so a listener that calls back into
        // this object cannot deadlock.
        if (permanent) notifyListeners()
        return permanent
    }

    fun flushPendingListeners() {
        // The queue is swapped out under the lock, so callbacks queued during the flush wait for
        // the next query.
        val queued = synchronized(lock) { listenersScheduled = false; pendingUpdates.toList().also { pendingUpdates.clear() } }
        queued.forEach { runCatching { it() } }
    }
    /**
     * Iterating a snapshot lets listeners register or unregister while being notified; runCatching
     * stops one failing listener from skipping the rest.
     */
    fun notifyListeners() { synchronized(lock) { listeners.toList() }.forEach { runCatching { it() } } }

    /** Lets listeners re-read the support state, e.g. after the public configuration or a payment changed it. */
    fun refreshState() = notifyListeners()
}
