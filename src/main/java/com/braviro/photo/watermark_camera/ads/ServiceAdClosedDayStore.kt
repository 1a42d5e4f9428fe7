/*
 * Connects the service-ad policy to MMKV. It stores the day the user closed the ad and passes the
 * stored config, consent, first-start time and benefit state to AdDayPolicy.shouldShowAd.
 */
package com.braviro.photo.watermark_camera.ads

import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.SupportBenefitManager
import com.braviro.photo.watermark_camera.utils.SupportBenefitRefresher

internal object ServiceAdClosedDayStore : ClosedDayStore {
    override fun saveClosedDay(day: String) {
        MmkvStore.mmkv.apply {
            encode("serviceAdClosedDay", day)
            // Written synchronously before listeners are notified, so a listener that rereads the
            // store sees the new day.
            sync()
        }
        SupportBenefitRefresher.notifyListeners()
    }

    override fun shouldShowServiceAd(nowMillis: Long): Boolean {
        val config = MmkvStore.mmkv
        val benefit = SupportBenefitManager
        // NoAdTimeA defaults to -1, which AdDayPolicy maps to 7 ad-free days; a missing
        // firstStartTime defaults to 0, which hides the ad.
        return AdDayPolicy.shouldShowAd(
            showAdConfig = config.decodeBool("showServiceAdConfig", false),
            privacyPolicyAccepted = config.decodeBool("privacyPolicy", false),
            adFreeActive = benefit.isAdFreeAt(nowMillis),
            paymentPending = benefit.isPaymentPendingBenefit(nowMillis),
            firstStartTime = config.decodeLong("firstStartTime", 0L),
            rawNoAdDays = config.decodeInt("NoAdTimeA", -1),
            closedDay = config.decodeString("serviceAdClosedDay", ""),
            nowMillis = nowMillis
        )
    }
}
