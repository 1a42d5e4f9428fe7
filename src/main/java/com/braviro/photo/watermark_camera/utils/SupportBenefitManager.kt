/*
 * Keeps the ad-free support benefit in the MMKV store and decides on each foreground whether to
 * confirm a pending order, fetch the benefit again or use the stored values. refreshBenefitState
 * gets that decision from foregroundAction, which passes stored flags to BenefitPolicy. It then
 * hands the work to SupportPaymentCoordinator, whose callbacks call the caller's listener.
 * saveBenefit and clearBenefit write and sync the store before notifying SupportBenefitRefresher
 * listeners. All callers share refreshInFlight and lastRefreshAtMillis.
 */
package com.braviro.photo.watermark_camera.utils

import android.content.Context
import java.util.concurrent.atomic.AtomicBoolean

object SupportBenefitManager {
    /**
     * Set before a benefit fetch starts and cleared only by notifyBenefitRefreshed or
     * notifyBenefitRefreshFailed.
     */
    private val refreshInFlight = AtomicBoolean(false)

    @Volatile
    private var lastRefreshAtMillis = 0L

    /** BenefitPolicy.isExpired's default buffer: one foreground refresh a minute at most. */
    private const val REFRESH_THROTTLE_MILLIS = 60_000L

    fun isAdFreeAt(now: Long = System.currentTimeMillis()): Boolean {
        return SupportBenefitFormatter.isBenefitActive(loadBenefit(), now)
    }

    fun isPaymentPendingBenefit(now: Long = System.currentTimeMillis()): Boolean {
        // A missing marker reads as 0, and saveBenefit removes the marker once a benefit is saved.
        return BenefitPolicy.isWithinRecentWindow(
            MmkvStore.mmkv.decodeLong("supportConfirmedPaymentAwaitingBenefitAt", 0L),
            now
        )
    }

    fun loadBenefit(): SupportAdFreeBenefit {
        val store = MmkvStore.mmkv
        return SupportAdFreeBenefit(
            expireAtMillis = store.decodeLong("supportAdFreeExpireAt", 0L),
            isPermanent = store.decodeBool("supportAdFreePermanent", false)
        )
    }

    /**
     * Besides storing the benefit, marks bootstrap and purchase history as checked and records the
     * sync time, so foregroundAction later sees a successful sync. Listeners are notified only
     * after the writes and sync().
     */
    fun saveBenefit(benefit: SupportAdFreeBenefit) {
        MmkvStore.mmkv.apply {
            encode("supportAdFreeExpireAt", benefit.expireAtMillis)
            encode("supportAdFreePermanent", benefit.isPermanent)
            encode("supportBenefitBootstrapChecked", true)
            encode(
                "support_jisu_benefit_contract_version",
                1
            )
            encode("supportBenefitLastSuccessSyncAt", System.currentTimeMillis())
            encode("supportHasPurchaseHistory", true)
            encode("supportPurchaseHistoryChecked", true)
            removeValueForKey("supportConfirmedPaymentAwaitingBenefitAt")
            sync()
        }
        SupportBenefitRefresher.notifyListeners()
    }

    fun markBenefitSynced(syncedAtMillis: Long = System.currentTimeMillis()) {
        MmkvStore.mmkv.apply {
            encode("supportBenefitBootstrapChecked", true)
            encode(
                "support_jisu_benefit_contract_version",
                1
            )
            encode("supportBenefitLastSuccessSyncAt", syncedAtMillis)
            sync()
        }
    }

    /**
     * Removes only the benefit keys. Sync markers and purchase-history flags stay, and later reads
     * fall back to expiry 0 and not permanent.
     */
    fun clearBenefit() {
        MmkvStore.mmkv.apply {
            removeValueForKey("supportAdFreeExpireAt")
            removeValueForKey("supportAdFreePermanent")
            sync()
        }
        SupportBenefitRefresher.notifyListeners()
    }

    fun refreshBenefitState(context: Context, onStateUpdated: (() -> Unit)?) {
        val now = System.currentTimeMillis()
        val coordinator = SupportPaymentCoordinator
        // Every branch ends with onStateUpdated being called, either at once or from a coordinator
        // callback.
        when (foregroundAction(now)) {
            BenefitForegroundAction.CONFIRM_PENDING_ORDER -> coordinator.queryOrder(
                context.applicationContext,
                { notifyPaymentConfirmed(onStateUpdated, it) },
                { notifyPaymentFailed(onStateUpdated, it) }
            )

            BenefitForegroundAction.REFRESH_BENEFIT -> {
                if (!BenefitPolicy.isExpired(lastRefreshAtMillis, now, REFRESH_THROTTLE_MILLIS)) {
                    onStateUpdated?.invoke()
                    return
                }
                // A caller arriving during a running fetch is notified now instead of starting a
                // duplicate fetch. Its listener is not called again when that fetch ends.
                if (!refreshInFlight.compareAndSet(false, true)) {
                    onStateUpdated?.invoke()
                    return
                }
                // Stamped before the fetch starts, so a failed fetch still counts toward the
                // throttle.
                lastRefreshAtMillis = now
                coordinator.fetchBenefit(
                    context.applicationContext,
                    { notifyBenefitRefreshed(onStateUpdated, it) },
                    { notifyBenefitRefreshFailed(onStateUpdated, it) }
                )
            }

            BenefitForegroundAction.USE_LOCAL -> onStateUpdated?.invoke()
        }
    }

    /**
     * Arguments in BenefitPolicy.resolveForegroundAction order: pending order, ad-free now,
     * bootstrap checked under a supported contract version, last successful sync, now.
     */
    private fun foregroundAction(now: Long): BenefitForegroundAction {
        val store = MmkvStore.mmkv
        // The bootstrap counts only together with a positive stored contract version. saveBenefit
        // and markBenefitSynced both write that version as 1.
        return BenefitPolicy.resolveForegroundAction(
            SupportPaymentCoordinator.hasPendingOrder(),
            isAdFreeAt(now),
            store.decodeBool("supportBenefitBootstrapChecked", false) &&
                isPositive(store.decodeInt("support_jisu_benefit_contract_version", 0)),
            store.decodeLong("supportBenefitLastSuccessSyncAt", 0L),
            now
        )
    }

    /** A foreground refresh is running. */
    fun hasPendingRefresh(): Boolean = refreshInFlight.get()

    /** The next foreground would confirm a pending order or refresh the benefit. */
    fun isRefreshDue(now: Long = System.currentTimeMillis()): Boolean =
        foregroundAction(now) != BenefitForegroundAction.USE_LOCAL

    /**
     * Ignores a pending payment. hasSupportBenefit and isSupportActive look only at the
     * pending-payment marker, not at an active benefit.
     */
    fun hasAdFreeBenefit(): Boolean = isAdFreeAt()

    /** A confirmed payment still awaiting its benefit counts as support, as in AdEligibility. */
    fun hasSupportBenefit(): Boolean = isPaymentPendingBenefit()

    fun isSupportActive(): Boolean = isPaymentPendingBenefit()

    private fun notifyBenefitRefreshed(
        onStateUpdated: (() -> Unit)?,
        benefit: SupportAdFreeBenefit?
    ) {
        // Clears the flag on success; the fetched benefit itself is not saved here.
        refreshInFlight.set(false)
        onStateUpdated?.invoke()
    }

    private fun notifyBenefitRefreshFailed(
        onStateUpdated: (() -> Unit)?,
        reason: String
    ) {
        refreshInFlight.set(false)
        onStateUpdated?.invoke()
    }

    private fun notifyPaymentConfirmed(
        onStateUpdated: (() -> Unit)?,
        refresh: SupportPaymentRefresh
    ) {
        onStateUpdated?.invoke()
    }

    private fun notifyPaymentFailed(
        onStateUpdated: (() -> Unit)?,
        reason: String
    ) {
        onStateUpdated?.invoke()
    }
}
