/*
 * Pure time checks that decide when member benefits are refreshed and when a fresh order is
 * confirmed. Each method takes the current time as now, in milliseconds, so its result depends
 * only on its arguments.
 */
package com.braviro.photo.watermark_camera.utils;

import kotlin.ranges.RangesKt;

public abstract class BenefitPolicy {

    /**
     * 进入前台只能选择一个后续动作。
     *
     * 有待处理订单时确认订单；没有权益过期时间或距上次刷新已超过 6 小时时刷新权益；否则使用本地数据。
     */
    public static final BenefitForegroundAction resolveForegroundAction(boolean hasPendingOrder, boolean memberActive, boolean hasBenefitExpireTime, long lastRefreshTime, long now) {
        // A pending order comes first, so even benefit data refreshed seconds ago does not skip
        // confirmation.
        if (hasPendingOrder) {
            return BenefitForegroundAction.CONFIRM_PENDING_ORDER;
        }
        if (!hasBenefitExpireTime) {
            return BenefitForegroundAction.REFRESH_BENEFIT;
        }
        // For example, a last refresh at 1000 with now at 21601000 gives an elapsed time exactly
        // equal to the 6 hours. That counts as outside the interval, so the benefit is refreshed.
        if (isOutsideInterval(lastRefreshTime, now, 21600000L)) {
            return BenefitForegroundAction.REFRESH_BENEFIT;
        }
        return BenefitForegroundAction.USE_LOCAL;
    }

    // 是否处于创建后 20 分钟内
    public static final boolean isWithinRecentWindow(long createTime, long now) {
        if (createTime <= 0L) {
            return false;
        }
        // For example, created at 5000 with now at 1205000 gives 1200000, which fails the strict
        // check, so the result is false. A creation time later than now is also false.
        long elapsed = now - createTime;
        return 0L <= elapsed && elapsed < 1200000L;
    }

    /**
     * 时间缺失、时钟回拨或已超过缓冲时长时视为已过期。
     */
    public static final boolean isExpired(long expireTime, long now, long bufferMs) {
        if (expireTime <= 0L) {
            return true;
        }
        // For example, with expireTime 10000 and a buffer of 60000: now 30000 is not expired, now
        // 70000 is expired, and now 5000 gives a negative elapsed time and counts as expired.
        long elapsed = now - expireTime;
        return elapsed < 0L || elapsed >= bufferMs;
    }

    // 未传入 bufferMs 时默认 60 秒
    public static boolean isExpired$default(long expireTime, long now, long bufferMs, int mask, Object object) {
        // Bit 4 of mask marks bufferMs as omitted. The object argument is not read.
        return isExpired(expireTime, now, (mask & 4) != 0 ? 60000L : bufferMs);
    }

    /**
     * 把越界的刷新间隔收敛到合法范围。
     *
     * @return 校验归一后的有效值。
     */
    public static final long clampRefreshInterval(long interval) {
        // For example, 1000 becomes 3000, and 30000000 becomes 21600000.
        return RangesKt.coerceIn(interval, 3000L, 21600000L);
    }

    /**
     * 判断订单是否处于刚创建后的确认窗口内。
     */
    public static final boolean isRecentUnconfirmedOrder(boolean hasPendingOrder, boolean memberActive, boolean hasBenefitExpireTime, long createTime, long now) {
        if (hasPendingOrder && memberActive && !hasBenefitExpireTime && createTime > 0L) {
            long elapsed = now - createTime;
            if (0L <= elapsed && elapsed < 1200000L) {
                return true;
            }
        }
        return false;
    }

    /**
     * 上次刷新时间缺失或时钟异常时，权益状态无法证明仍在有效周期内。
     */
    public static final boolean isOutsideInterval(long lastRefreshTime, long now, long refreshInterval) {
        // A zero or negative interval always counts as outside.
        if (lastRefreshTime > 0L && refreshInterval > 0L) {
            long elapsed = now - lastRefreshTime;
            if (elapsed >= 0L && elapsed < refreshInterval) {
                return false;
            }
        }
        return true;
    }
}
