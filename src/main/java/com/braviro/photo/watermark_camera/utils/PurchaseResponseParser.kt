/*
 * Validates purchase-service JSON and turns it into domain values, throwing
 * IllegalArgumentException on any malformed field.
 */
package com.braviro.photo.watermark_camera.utils

import java.util.Locale
import org.json.JSONObject

object PurchaseResponseParser {
    /**
     * A missing benefit key throws, while an explicit null returns null. A parsed benefit that
     * SupportBenefitFormatter.isBenefitActive judges inactive at nowMillis also returns null.
     */
    fun parseBenefit(data: JSONObject, nowMillis: Long = System.currentTimeMillis()): SupportAdFreeBenefit? {
        require(data.has("benefit")) { "服务返回缺少权益状态" }
        if (data.isNull("benefit")) return null
        val benefitJson = data.optJSONObject("benefit") ?: throw IllegalArgumentException("权益格式异常")
        val permanent = benefitJson.opt("permanent") as? Boolean ?: throw IllegalArgumentException("权益字段异常")
        val expireAtValue = benefitJson.opt("expireAtMillis")
        // Only Int or Long pass, so a fractional or string expiry is rejected.
        if (expireAtValue !is Int && expireAtValue !is Long) throw IllegalArgumentException("权益字段异常")
        val expireAtMillis = (expireAtValue as Number).toLong()
        require(expireAtMillis >= 0L) { "权益时间异常" }
        val benefit = SupportAdFreeBenefit(
            expireAtMillis = expireAtMillis,
            isPermanent = permanent
        )
        return benefit.takeIf { SupportBenefitFormatter.isBenefitActive(it, nowMillis) }
    }

    fun checkOrderStatus(data: JSONObject, expectedOrderNo: String): String {
        // A response for a different order number is rejected before its status is read.
        require(data.opt("outTradeNo") == expectedOrderNo) { "订单响应不匹配，请稍后查原订单" }
        val status = data.opt("status") as? String
        require(!status.isNullOrBlank()) { "订单状态异常" }
        // Locale.US keeps the uppercasing independent of the device locale, matching the uppercase
        // set in isRefundStatus.
        return status.uppercase(Locale.US)
    }
}
