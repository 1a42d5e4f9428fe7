/*
 * Makes pure decisions about a seven-day trial window of 604,800,000 ms from flags and timestamps
 * the caller supplies. No method reads stored state, and only isTrialActiveAt may read the clock.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.text.StringsKt;

public final class TrialPolicy {
    public static final TrialPolicy INSTANCE = new TrialPolicy();
    private static final long TRIAL_DURATION_MS = 604_800_000L;

    private TrialPolicy() {}

    /**
     * Active only without premium and with a non-blank splashCover; then it must fall inside the
     * window, or time must be unset or later than now. Example: time 1,000 and now 604,801,000 is
     * exactly one window, so the trial is inactive.
     */
    public static boolean isTrialActive(boolean hasPremium, String splashCover, long time, long now) {
        if (hasPremium) return false;
        String t = splashCover;
        if (t == null || StringsKt.isBlank(t)) return false;
        if (time > 0 && now >= time) {
            return now - time < TRIAL_DURATION_MS;
        }
        return true;
    }

    public static boolean shouldShowPrompt(boolean trialEnabled, boolean hasPremium, boolean hasRecord, long recordTime, long now) {
        if (!trialEnabled) return false;
        // Premium with a record prompts at once; otherwise a recorded time at least one full
        // window in the past is required.
        if (hasPremium && hasRecord) return true;
        return recordTime > 0 && now >= recordTime && now - recordTime >= TRIAL_DURATION_MS;
    }

    public static boolean isWeekElapsed(boolean trialEnabled, long time, long now) {
        if (!trialEnabled) return false;
        return time > 0 && now >= time && now - time >= TRIAL_DURATION_MS;
    }

    public static boolean shouldShowTrial(boolean hasPremium, boolean hasRecord, long recordTime) {
        if (hasPremium) return false;
        return hasRecord || recordTime > 0;
    }

    /**
     * The purchase history is queried once: only while it is unchecked, with a device id to ask
     * with, and after the first launch was recorded.
     */
    public static boolean needsPurchaseHistoryQuery(boolean historyChecked, String deviceId, long firstStartTime) {
        return !historyChecked && deviceId != null && !StringsKt.isBlank(deviceId) && firstStartTime > 0L;
    }

    public static boolean isTrialActiveAt(TrialPolicy policy, boolean hasPremium, String splashCover, long time, long now, int mask, Object unused) {
        if ((mask & 8) != 0) {
            now = System.currentTimeMillis();
        }
        return policy.isTrialActive(hasPremium, splashCover, time, now);
    }
}
