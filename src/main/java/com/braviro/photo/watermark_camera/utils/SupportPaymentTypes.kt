package com.braviro.photo.watermark_camera.utils

/** What SupportBenefitManager does when the app comes to the foreground. */
enum class BenefitForegroundAction { CONFIRM_PENDING_ORDER, REFRESH_BENEFIT, USE_LOCAL }

/** Steps reported while a support payment starts. */
enum class SupportPaymentProgress { CHECKING_PREVIOUS, CREATING_ORDER, CLOSING_PREVIOUS }

/** State of the stored payment attempt (resolveStoredPaymentState). */
enum class SupportStoredPaymentState { READY, RETRY_AVAILABLE, CREATE_UNKNOWN }

/** What the WeChat checkout reported on return to the app. */
enum class WechatCheckoutReturn { NONE, NOT_LAUNCHED, CANCELLED, REPORTED_PAID, UNCONFIRMED }

/**
 * The support plans this app version sells; the server's plans must match them one to one.
 * Their SKUs are the server's and are not in the code, so no plan is listed and none is sold.
 */
enum class SupportDeveloperPlan(val sku: String, val durationDays: Int, val permanent: Boolean)
