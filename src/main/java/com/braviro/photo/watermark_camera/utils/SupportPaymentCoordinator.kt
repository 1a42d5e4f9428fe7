/*
 * Runs a WeChat Pay purchase of an ad-free support plan through remote cloud functions, and keeps
 * the pending attempt in the mmkv store so it survives the trip to WeChat and a process restart.
 * startWechatPay claims a single in-flight slot and calls prepareAttempt to resume or create
 * attempt metadata. advance and handlePrepayResponse then loop on the server's action until the
 * payment is confirmed, WeChat is launched or the flow fails. onPayResponse records what WeChat
 * reported, while queryOrder and fetchBenefit reconcile order status and the benefit later. An
 * operation token plus a weak activity reference tells each callback whether its flow is still
 * current, and a benefit request counter lets newer benefit writes win over older responses.
 */
package com.braviro.photo.watermark_camera.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.json.JSONObject

/**
 * A process-wide singleton, so all activities share one payment slot, one pending query and one
 * set of persisted pending keys.
 */
internal object SupportPaymentCoordinator {
    /**
     * These pending-attempt keys are removed together by clearPendingStateIfUnchanged; KEY_FLOW_ID
     * and KEY_LAST_RESULT are removed only when its flags allow.
     */
    private const val KEY_PENDING_ORDER_NO = "supportPendingOrderNo"
    private const val KEY_PENDING_CLIENT_REQUEST_ID = "supportPendingClientRequestId"
    private const val KEY_PENDING_AGREEMENT_ACCEPTED_AT = "supportPendingAgreementAcceptedAtMillis"
    /**
     * Stored as "<orderNo>:<errCode>" by onPayResponse, so a WeChat return that belongs to an
     * older order never matches the current order in wechatCheckoutReturn.
     */
    private const val KEY_WECHAT_RETURN_FOR_ORDER = "supportWechatReturnForOrder"
    private const val KEY_PENDING_AGREEMENT_VERSION = "supportPendingAgreementVersion"
    private const val KEY_PENDING_SKU = "supportPendingSku"
    /**
     * Effectively three-valued: absent, false or true. prepareAttempt and wechatCheckoutReturn
     * test containsKey separately from the value, so an absent key is not the same as false.
     */
    private const val KEY_ATTEMPT_LAUNCHED = "supportPendingAttemptLaunched"
    private const val KEY_ATTEMPT_LAUNCHED_AT = "supportPaymentLaunchedAtMillis"
    /**
     * Set to true by consumeAdGuard and reset to false on each new WeChat launch, so every launch
     * gets one fresh guard.
     */
    private const val KEY_RETURN_AD_GUARD_CONSUMED = "supportPaymentReturnAdGuardConsumed"
    private const val KEY_LAST_RESULT = "supportLastPaymentResult"
    /**
     * Holds the agreement version value itself, not a key. handlePlans, storeAttempt and
     * prepareAttempt all compare against it, and it is sent with every prepare request.
     */
    private const val KEY_AGREEMENT_VERSION = "1.1"
    private const val KEY_FLOW_ID = "supportPaymentFlowId"
    /**
     * These bounds apply to server-supplied flowId and clientRequestId values in storeAttempt, and
     * to reuse of a stored flowId in prepareAttempt. A UUID string is 36 characters long, so
     * locally generated ids fall inside them.
     */
    private const val MIN_ID_LENGTH = 16
    private const val MAX_ID_LENGTH = 64
    /**
     * Each tap gets this many supportPreparePayment calls. CONTINUE, RETRY_NEW_ATTEMPT and every
     * WAIT poll spend one, and advance fails without calling once the budget reaches 0. With 8,
     * the calls carry budgets 8 down to 1, so at most 8 requests are made.
     */
    private const val MAX_PREPAY_ATTEMPTS = 8
    /**
     * This is how many PAYMENT_RESULT_PENDING waits are retried per tap. With 2, a third pending
     * WAIT fails with the mapped reason message.
     */
    private const val MAX_STATUS_POLLS = 2
    /**
     * After this delay the callbacks of a pending queryOrder fail. A response that arrives later
     * finds isCurrentQuery false and is dropped.
     */
    private const val STATUS_REQUEST_TIMEOUT_MS = 20_000L

    /**
     * Set by the compareAndSet in startWechatPay and cleared only by releaseOperation, so a second
     * tap is rejected until the current flow releases its token.
     */
    private val paymentInFlight = AtomicBoolean(false)
    /**
     * queryLock guards both pendingQueryCallbacks and pendingQueryId. A pendingQueryId of 0 means
     * no order query is in flight; the counter's first incrementAndGet yields 1, so real ids start
     * at 1.
     */
    private val queryLock = Any()
    private val pendingQueryCallbacks = mutableListOf<PendingOrderRefreshCallback>()
    private val queryIdCounter = AtomicLong()
    private var pendingQueryId = 0L
    /**
     * Used only to post the queryOrder timeout onto the main thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Together these identify the running payment flow. Callbacks compare their own token with
     * this value, and releaseOperation clears it with compareAndSet, so only one of several racing
     * callbacks gets to report.
     */
    private val activeOperationToken = AtomicReference<String?>(null)
    private val activeActivityRef = AtomicReference<WeakReference<Activity>?>(null)
    /**
     * fetchBenefit and queryOrder take a new id from this counter, and saveConfirmedBenefit bumps
     * it. syncBenefit compares a response's id with the current value under benefitLock before
     * writing.
     */
    private val benefitRequestCounter = AtomicLong()
    private val benefitLock = Any()

    /**
     * Accepts the plan list only if it matches SupportDeveloperPlan exactly. An item is kept when
     * its sku is known, its price is positive, and its durationDays and permanent equal the local
     * entry; other items are skipped. Afterwards the count and the number of distinct skus must
     * both equal the entry count. Example: with three local plans, a server list of a, a, b keeps
     * three items but only two distinct skus, so loading fails.
     */
    fun handlePlans(
        onResult: (List<SupportPlanPrice>) -> Unit,
        onFailure: (String) -> Unit,
        response: JSONObject
    ) {
        runCatching {
            val data = unwrapResponse(response)
            check(data.optString("agreementVersion") == KEY_AGREEMENT_VERSION) {
                "服务协议版本不一致，请更新应用后重试"
            }
            val plansArray = data.optJSONArray("plans") ?: JSONArray()
            val plans = buildList {
                for (index in 0 until plansArray.length()) {
                    val item = plansArray.optJSONObject(index) ?: continue
                    val sku = item.optString("sku")
                    val priceFen = item.optInt("priceFen")
                    // A missing durationDays reads as -1, so the item matches only a local plan
                    // whose durationDays is -1.
                    val duration = item.optInt("durationDays", -1)
                    val permanent = item.optBoolean("permanent")
                    val expected = SupportDeveloperPlan.entries.find { it.sku == sku }
                    if (expected != null &&
                        priceFen > 0 &&
                        duration == expected.durationDays &&
                        permanent == expected.permanent
                    ) {
                        add(SupportPlanPrice(sku, priceFen))
                    }
                }
            }
            check(
                plans.size == SupportDeveloperPlan.entries.size &&
                    plans.map { it.sku }.toSet().size == SupportDeveloperPlan.entries.size
            ) {
                "服务端支持档位配置异常"
            }
            // A check failure or a non-200 envelope from unwrapResponse ends up in onFailure, with
            // a fallback text when the exception has no message.
            plans
        }.onSuccess(onResult).onFailure { throwable ->
            onFailure(throwable.message ?: "加载支持方式失败")
        }
    }

    /**
     * The response carries both the server's activePayment and the benefit. They are applied only
     * if requestId is still current. When the response is stale, the caller receives the locally
     * stored benefit instead, so onResult always reflects what is saved rather than an outdated
     * server value.
     */
    private fun handleBenefit(
        requestId: Long,
        onResult: (SupportAdFreeBenefit?) -> Unit,
        onFailure: (String) -> Unit,
        response: JSONObject
    ) {
        runCatching {
            val data = unwrapResponse(response)
            data.optJSONObject("activePayment") to PurchaseResponseParser.parseBenefit(data)
        }.onSuccess { (activePayment, benefit) ->
            val applied = syncBenefit(requestId, activePayment, benefit)
            if (applied) {
                SupportBenefitRefresher.notifyListeners()
            }
            onResult(if (applied) benefit else SupportBenefitManager.loadBenefit())
        }.onFailure { throwable ->
            onFailure(throwable.message ?: "同步免广告权益失败")
        }
    }

    /**
     * Dropped at once if this query already timed out. A refund status, or a paid status that
     * carries a benefit, syncs the benefit; on refund a null benefit clears the local one. A paid
     * status without a benefit marks the payment as awaiting its benefit. Pending state is cleared
     * only for a terminal status, and a paid one only once the benefit is known, so a paid order
     * without a benefit stays queryable.
     */
    private fun handleQueryResult(
        queryId: Long,
        outTradeNo: String,
        requestId: Long,
        clientRequestId: String,
        response: JSONObject
    ) {
        if (!isCurrentQuery(queryId)) return
        runCatching {
            val data = unwrapResponse(response)
            val status = PurchaseResponseParser.checkOrderStatus(data, outTradeNo)
            val benefit = PurchaseResponseParser.parseBenefit(data)
            val paid = status == "SUCCESS" || status == "DUPLICATE_PAID"
            if (isRefundStatus(status) || (paid && benefit != null)) {
                // activePayment is null here, so storeAttempt does nothing and only the benefit is
                // saved or cleared, provided requestId is still current.
                if (syncBenefit(requestId, null, benefit)) {
                    SupportBenefitRefresher.notifyListeners()
                }
            } else if (paid) {
                markAwaitingBenefit()
            }
            if (isTerminalStatus(status) && (!paid || benefit != null)) {
                // The clientRequestId captured when the query started guards this clear, so an
                // attempt started during the query keeps its state.
                clearPendingStateIfUnchanged(clientRequestId, outTradeNo)
            }
            // A missing retryAfterMillis is passed on as 0.
            SupportPaymentRefresh(status, benefit, data.optLong("retryAfterMillis"))
        }.onSuccess { refresh ->
            notifySuccess(queryId, refresh)
        }.onFailure { throwable ->
            notifyFailure(queryId, throwable.message ?: "查询支付结果失败")
        }
    }

    /**
     * Statuses are trimmed and upper-cased with Locale.US before the isTerminalStatus filter. Any
     * kept record without an outTradeNo throws, and that fails the whole list rather than skipping
     * one record.
     */
    fun handlePaymentRecords(
        onResult: (List<SupportPaymentRecord>) -> Unit,
        onFailure: (String) -> Unit,
        response: JSONObject
    ) {
        runCatching {
            val array = unwrapResponse(response).optJSONArray("records") ?: JSONArray()
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.optJSONObject(index) ?: continue
                    val status = item.optString("status").trim().uppercase(Locale.US)
                    if (!isTerminalStatus(status)) continue
                    add(
                        SupportPaymentRecord(
                            status,
                            item.optString("title"),
                            item.optInt("amountFen"),
                            item.optLong("createdAtMillis"),
                            item.optLong("paidAtMillis"),
                            requireString(item, "outTradeNo"),
                            item.optLong("expireAtMillis"),
                            item.optBoolean("permanent"),
                            item.optLong("refundedAtMillis")
                        )
                    )
                }
            }
        }.onSuccess(onResult).onFailure { throwable ->
            onFailure(throwable.message ?: "加载支付记录失败")
        }
    }

    /**
     * Raw remote error text is mapped through toUserMessage before it reaches the query's
     * callbacks.
     */
    private fun queryFail(queryId: Long, message: String) {
        notifyFailure(queryId, message.toUserMessage())
    }

    /**
     * Adopts the server-reported active payment as the local pending attempt, but only while the
     * stored state resolves to READY, so it never overwrites a local attempt. The ids must be
     * within length bounds, the sku must be known and the agreement version must match, otherwise
     * nothing is written. With a WeChat order, the order number is stored and marked launched;
     * without one, launched is false, so wechatCheckoutReturn reports NOT_LAUNCHED.
     */
    private fun storeAttempt(data: JSONObject?) {
        if (data == null) return
        val store = KeyValueStore.mmkv
        if (isPendingUnconfirmed()) return
        val flowId = data.optString("flowId")
        val clientRequestId = data.optString("clientRequestId")
        val sku = data.optString("sku")
        val agreementVersion = data.optString("agreementVersion")
        val agreementAcceptedAt = data.optLong("agreementAcceptedAtMillis")
        if (flowId.length !in MIN_ID_LENGTH..MAX_ID_LENGTH ||
            clientRequestId.length !in MIN_ID_LENGTH..MAX_ID_LENGTH ||
            SupportDeveloperPlan.entries.none { it.sku == sku } ||
            agreementVersion != KEY_AGREEMENT_VERSION
        ) return
        store.encode(KEY_FLOW_ID, flowId)
        store.encode(KEY_PENDING_CLIENT_REQUEST_ID, clientRequestId)
        store.encode(KEY_PENDING_SKU, sku)
        store.encode(KEY_PENDING_AGREEMENT_VERSION, agreementVersion)
        store.encode(KEY_PENDING_AGREEMENT_ACCEPTED_AT, agreementAcceptedAt)
        val outTradeNo = data.optString("outTradeNo")
        val hasOrder = data.optBoolean("hasWechatOrder") && outTradeNo.isNotBlank()
        if (hasOrder) {
            store.encode(KEY_PENDING_ORDER_NO, outTradeNo)
            store.encode(KEY_ATTEMPT_LAUNCHED, true)
        } else {
            store.encode(KEY_ATTEMPT_LAUNCHED, false)
        }
        store.sync()
    }

    /**
     * Runs under benefitLock. A requestId that isSameValue rejects against the current counter
     * returns false and writes nothing. Otherwise the active payment is stored first, then the
     * benefit is saved, or cleared when it is null. Example: fetchBenefit takes id 5 and
     * queryOrder then takes 6, so when the response for 5 arrives the counter holds 6.
     */
    private fun syncBenefit(
        requestId: Long,
        activePayment: JSONObject?,
        benefit: SupportAdFreeBenefit?
    ): Boolean = synchronized(benefitLock) {
        if (!isSameValue(requestId, benefitRequestCounter.get())) return false
        storeAttempt(activePayment)
        if (benefit != null) {
            SupportBenefitManager.saveBenefit(benefit)
        } else {
            SupportBenefitManager.clearBenefit()
        }
        true
    }

    // Bumping the request counter makes benefit syncs that are still in flight stale.
    private fun saveConfirmedBenefit(benefit: SupportAdFreeBenefit?) {
        // A null benefit leaves the counter alone, so syncs already in flight may still apply.
        if (benefit == null) return
        synchronized(benefitLock) {
            // Incremented inside the same lock that syncBenefit holds, so a sync waiting on the
            // lock sees the new counter and gives up.
            benefitRequestCounter.incrementAndGet()
            SupportBenefitManager.saveBenefit(benefit)
        }
    }

    /**
     * Stamps the time a payment was confirmed but no benefit came with it. The key is removed with
     * the rest of the pending state, and SupportBenefitRefresher is asked to refresh afterwards.
     */
    private fun markAwaitingBenefit() {
        val store = KeyValueStore.mmkv
        store.encode(KEY_CONFIRMED_PAYMENT_AWAITING_BENEFIT_AT, System.currentTimeMillis())
        store.sync()
        SupportBenefitRefresher.refreshState()
    }

    /**
     * A compare-and-clear synchronized on the object monitor. A null expectation skips its check;
     * a non-null one must equal the stored value, where a missing value reads as empty, or the
     * method returns false and removes nothing. Example: a query for attempt A returns after
     * attempt B began, the stored id is B, and B's state survives. It returns true when the keys
     * were removed.
     */
    @Synchronized
    fun clearPendingStateIfUnchanged(
        expectedClientRequestId: String? = null,
        expectedOrderNo: String? = null,
        preserveFlowId: Boolean = false,
        clearLastResult: Boolean = true
    ): Boolean {
        val store = KeyValueStore.mmkv
        if (expectedClientRequestId != null &&
            store.decodeString(KEY_PENDING_CLIENT_REQUEST_ID, "").orEmpty() != expectedClientRequestId
        ) {
            return false
        }
        if (expectedOrderNo != null &&
            store.decodeString(KEY_PENDING_ORDER_NO, "").orEmpty() != expectedOrderNo
        ) return false
        store.removeValueForKey(KEY_PENDING_ORDER_NO)
        store.removeValueForKey(KEY_WECHAT_RETURN_FOR_ORDER)
        store.removeValueForKey(KEY_PENDING_CLIENT_REQUEST_ID)
        store.removeValueForKey(KEY_PENDING_AGREEMENT_ACCEPTED_AT)
        store.removeValueForKey(KEY_PENDING_AGREEMENT_VERSION)
        store.removeValueForKey(KEY_PENDING_SKU)
        store.removeValueForKey(KEY_ATTEMPT_LAUNCHED)
        store.removeValueForKey(KEY_ATTEMPT_LAUNCHED_AT)
        store.removeValueForKey(KEY_RETURN_AD_GUARD_CONSUMED)
        store.removeValueForKey(KEY_CONFIRMED_PAYMENT_AWAITING_BENEFIT_AT)
        if (!preserveFlowId) {
            store.removeValueForKey(KEY_FLOW_ID)
        }
        if (clearLastResult) {
            store.removeValueForKey(KEY_LAST_RESULT)
        }
        store.sync()
        return true
    }

    /**
     * Entry point for a tap. It needs a device key and the free in-flight slot, and registers the
     * token and activity before any callback can run. The WXAPI is created on the application
     * context, and a missing WeChat app fails the flow. prepareAttempt resumes or creates
     * metadata, and progress starts at CHECKING_PREVIOUS when an earlier order number is still
     * stored. A synchronous exception is routed through fail, which also frees the slot.
     */
    fun startWechatPay(
        activity: Activity,
        plan: SupportDeveloperPlan,
        onFailure: (String) -> Unit,
        onStarted: () -> Unit,
        onProgress: (SupportPaymentProgress) -> Unit,
        onConfirmed: (SupportPaymentRefresh) -> Unit
    ) {
        val deviceKey = PackageIdentifier.getPackageHash(activity)
        if (deviceKey == null) {
            onFailure("设备标识暂不可用，请重启应用后重试")
            return
        }
        if (!paymentInFlight.compareAndSet(false, true)) {
            onFailure("支付请求处理中，请勿重复点击")
            return
        }
        // A fresh UUID for each tap, so callbacks left over from an earlier tap never match the
        // active token.
        val operationToken = UUID.randomUUID().toString()
        activeActivityRef.set(WeakReference(activity))
        activeOperationToken.set(operationToken)
        try {
            // If the activity is already not resumed, the slot is released at once and nothing is
            // reported.
            if (isCancelled(operationToken, activity)) {
                return
            }
            val appContext = activity.applicationContext
            val api = WXAPIFactory.createWXAPI(appContext, Config.wxAppId, true)
            api.registerApp(Config.wxAppId)
            if (!api.isWXAppInstalled) {
                fail(operationToken, activity, onFailure, "未检测到微信，请安装并登录微信后再支付")
                return
            }
            val attemptMetadata = prepareAttempt(plan)
            onProgress(
                if (attemptMetadata.previousOrderNo.isNotBlank()) {
                    SupportPaymentProgress.CHECKING_PREVIOUS
                } else {
                    SupportPaymentProgress.CREATING_ORDER
                }
            )
            advance(
                operationToken,
                activity,
                onFailure,
                plan,
                deviceKey,
                onProgress,
                onConfirmed,
                api,
                onStarted,
                attemptMetadata,
                MAX_PREPAY_ATTEMPTS,
                0,
                MAX_STATUS_POLLS
            )
        } catch (exception: Exception) {
            fail(
                operationToken,
                activity,
                onFailure,
                exception.message ?: "创建支付订单失败，请稍后重试"
            )
        }
    }

    /**
     * One prepare round trip. It stops quietly if the flow was cancelled, fails once the attempt
     * budget is spent, and otherwise sends the attempt metadata. previousOrderNo is included only
     * when non-blank. A transport failure goes through fail; the response goes to
     * handlePrepayResponse with the counters unchanged, since the branches there decide what to
     * spend.
     */
    private fun advance(
        operationToken: String,
        activity: Activity,
        onFailure: (String) -> Unit,
        plan: SupportDeveloperPlan,
        deviceKey: String,
        onProgress: (SupportPaymentProgress) -> Unit,
        onConfirmed: (SupportPaymentRefresh) -> Unit,
        api: IWXAPI,
        onStarted: () -> Unit,
        attemptMetadata: SupportPaymentAttemptMetadata,
        remainingAttempts: Int,
        newAttemptCount: Int,
        remainingStatusPolls: Int
    ) {
        if (isCancelled(operationToken, activity)) {
            return
        }
        if (remainingAttempts <= 0) {
            fail(
                operationToken,
                activity,
                onFailure,
                "暂时无法确认上笔支付结果，本次未创建新订单，也不会重复扣款"
            )
            return
        }
        val body = JSONObject().apply {
            put("sku", plan.sku)
            put("deviceKey", deviceKey)
            // Sent with every request, like in queryOrder, fetchBenefit and queryPaymentRecords.
            put("legacyRestoreRequired", isLegacyRestoreRequired())
            put("appVersion", appVersion(activity))
            put("deviceModel", "${Build.MANUFACTURER} ${Build.MODEL}")
            put("clientRequestId", attemptMetadata.clientRequestId)
            put("flowId", attemptMetadata.flowId)
            if (attemptMetadata.previousOrderNo.isNotBlank()) {
                put("previousOrderNo", attemptMetadata.previousOrderNo)
            }
            put("agreementVersion", attemptMetadata.agreementVersion)
            put("agreementAcceptedAtMillis", attemptMetadata.agreementAcceptedAtMillis)
        }
        callRemote(
            name = "supportPreparePayment",
            body = body,
            onResult = { response ->
                handlePrepayResponse(
                    operationToken,
                    activity,
                    onProgress,
                    plan,
                    deviceKey,
                    onFailure,
                    onConfirmed,
                    api,
                    onStarted,
                    attemptMetadata,
                    remainingAttempts,
                    newAttemptCount,
                    remainingStatusPolls,
                    response
                )
            },
            onFailure = { message ->
                fail(operationToken, activity, onFailure, message)
            }
        )
    }

    /**
     * Dispatches on the upper-cased action. An envelope error becomes a failure. Each branch
     * checks cancellation again, because the activity may have left while the request was in
     * flight.
     */
    private fun handlePrepayResponse(
        operationToken: String,
        activity: Activity,
        onProgress: (SupportPaymentProgress) -> Unit,
        plan: SupportDeveloperPlan,
        deviceKey: String,
        onFailure: (String) -> Unit,
        onConfirmed: (SupportPaymentRefresh) -> Unit,
        api: IWXAPI,
        onStarted: () -> Unit,
        attemptMetadata: SupportPaymentAttemptMetadata,
        remainingAttempts: Int,
        newAttemptCount: Int,
        remainingStatusPolls: Int,
        response: JSONObject
    ) {
        runCatching {
            unwrapResponse(response)
        }.onSuccess { data ->
            if (isCancelled(operationToken, activity)) {
                return@onSuccess
            }
            when (data.optString("action").uppercase(Locale.US)) {
                "SUCCESS" -> {
                    if (!isCancelled(operationToken, activity)) {
                        // parseBenefitValue yields null unless the benefit is active.
                        val activePayment = data.optJSONObject("benefit")?.parseBenefitValue
                        val status = resolveOrderStatus(data.optString("status"))
                        // With an active benefit, it is saved and this attempt's pending state is
                        // cleared. Without one, the payment is only marked as awaiting its benefit
                        // and the pending order stays for a later queryOrder.
                        if (activePayment != null) {
                            saveConfirmedBenefit(activePayment)
                            clearPendingStateIfUnchanged(attemptMetadata.clientRequestId)
                        } else {
                            markAwaitingBenefit()
                        }
                        // Computed before releaseOperation, because the release clears the token
                        // and isActiveOnActivity would then return false.
                        val notifyActivity = isActiveOnActivity(operationToken, activity)
                        if (releaseOperation(operationToken) && notifyActivity) {
                            onConfirmed(SupportPaymentRefresh(status, activePayment))
                        }
                    }
                }

                "LAUNCH_WECHAT" -> {
                    // Every PayReq field except signType must be non-blank, and signType defaults
                    // to RSA. The store must still hold this attempt's clientRequestId, so a
                    // cleared or replaced attempt is never launched. The order and launch markers
                    // are written and synced before sendReq, so onPayResponse and
                    // wechatCheckoutReturn can find the order even if the process dies while
                    // WeChat is in front.
                    runCatching {
                        if (isCancelled(operationToken, activity)) {
                            false
                        } else {
                            onProgress(SupportPaymentProgress.CREATING_ORDER)
                            val outTradeNo = requireString(data, "outTradeNo")
                            val request = PayReq().apply {
                                extData = outTradeNo
                                appId = requireString(data, "appId")
                                partnerId = requireString(data, "partnerId")
                                prepayId = requireString(data, "prepayId")
                                nonceStr = requireString(data, "nonceStr")
                                timeStamp = requireString(data, "timeStamp")
                                packageValue = requireString(data, "packageValue")
                                sign = requireString(data, "sign")
                                signType = data.optString("signType", "RSA")
                            }
                            check(request.checkArgs()) { "云端返回的微信支付参数无效" }
                            val store = KeyValueStore.mmkv
                            check(
                                store.decodeString(KEY_PENDING_CLIENT_REQUEST_ID, "").orEmpty() ==
                                    attemptMetadata.clientRequestId
                            ) { "支付状态已更新，请重新确认" }
                            // Drops any return recorded for an earlier order before the new one is
                            // stored.
                            store.removeValueForKey(KEY_WECHAT_RETURN_FOR_ORDER)
                            store.encode(KEY_PENDING_ORDER_NO, outTradeNo)
                            store.encode(KEY_ATTEMPT_LAUNCHED, true)
                            store.encode(KEY_ATTEMPT_LAUNCHED_AT, System.currentTimeMillis())
                            store.encode(KEY_RETURN_AD_GUARD_CONSUMED, false)
                            store.sync()

                            // Undo the launch marker while this attempt still owns the pending order.
                            fun revertLaunchIfUnchanged() {
                                // The order number stays stored and only the launch markers are
                                // reverted, so wechatCheckoutReturn then reports NOT_LAUNCHED.
                                if (store.decodeString(KEY_PENDING_CLIENT_REQUEST_ID, "").orEmpty() ==
                                    attemptMetadata.clientRequestId &&
                                    store.decodeString(KEY_PENDING_ORDER_NO, "").orEmpty() == outTradeNo
                                ) {
                                    store.encode(KEY_ATTEMPT_LAUNCHED, false)
                                    store.removeValueForKey(KEY_ATTEMPT_LAUNCHED_AT)
                                    store.removeValueForKey(KEY_RETURN_AD_GUARD_CONSUMED)
                                    store.sync()
                                }
                            }

                            // A final activity check right before sendReq. If the user has left,
                            // the launch is reverted and the slot is released, and the false
                            // result means onSuccess reports nothing.
                            if (isActiveOnActivity(operationToken, activity)) {
                                // If sendReq returns false, the launch is reverted and the thrown
                                // exception reaches fail via onFailure.
                                if (!api.sendReq(request)) {
                                    revertLaunchIfUnchanged()
                                    throw IllegalStateException("无法调起微信支付，请稍后重试")
                                }
                                true
                            } else {
                                revertLaunchIfUnchanged()
                                releaseOperation(operationToken)
                                false
                            }
                        }
                    }.onSuccess { launched ->
                        val notifyActivity = launched && isActiveOnActivity(operationToken, activity)
                        if (launched && releaseOperation(operationToken) && notifyActivity) {
                            onStarted()
                        }
                    }.onFailure { throwable ->
                        fail(
                            operationToken,
                            activity,
                            onFailure,
                            throwable.message ?: "无法调起微信支付，请稍后重试"
                        )
                    }
                }

                "WAIT" -> {
                    // The wait is clamped to 1 to 5 seconds, so a missing value becomes 1000 ms
                    // and 30000 becomes 5000. Only PAYMENT_RESULT_PENDING with polls left is
                    // retried; any other reason, or exhausted polls, fails with reasonMessage.
                    val reasonCode = data.optString("reasonCode").uppercase(Locale.US)
                    val waitMillis = data.optLong("retryAfterMillis").coerceIn(1_000L, 5_000L)
                    if (reasonCode == "PAYMENT_RESULT_PENDING" && remainingStatusPolls > 0) {
                        onProgress(SupportPaymentProgress.CHECKING_PREVIOUS)
                        // View.postDelayed runs the retry on the UI thread. retryPoll checks
                        // cancellation again, since the user may have left during the delay.
                        activity.window.decorView.postDelayed({
                            retryPoll(
                                operationToken,
                                activity,
                                onFailure,
                                plan,
                                deviceKey,
                                onProgress,
                                onConfirmed,
                                api,
                                onStarted,
                                attemptMetadata,
                                remainingAttempts,
                                newAttemptCount,
                                remainingStatusPolls
                            )
                        }, waitMillis)
                    } else {
                        fail(
                            operationToken,
                            activity,
                            onFailure,
                            reasonMessage(reasonCode)
                        )
                    }
                }

                "CONTINUE" -> {
                    // The server's phase drives the progress shown, and the loop continues with
                    // the same metadata and one fewer attempt.
                    if (!isCancelled(operationToken, activity)) {
                        onProgress(data.optString("phase").toProgress)
                        advance(
                            operationToken,
                            activity,
                            onFailure,
                            plan,
                            deviceKey,
                            onProgress,
                            onConfirmed,
                            api,
                            onStarted,
                            attemptMetadata,
                            remainingAttempts - 1,
                            newAttemptCount,
                            remainingStatusPolls
                        )
                    }
                }

                "RETRY_NEW_ATTEMPT" -> {
                    // A fresh attempt is allowed once per tap; a second request in the same tap
                    // fails and asks the user to tap again. The old state is cleared only if it
                    // still holds this clientRequestId, and the flowId is kept. When the clear
                    // succeeded, prepareAttempt finds no pending order or client id and starts
                    // fresh under the same flowId.
                    if (newAttemptCount >= 1) {
                        fail(
                            operationToken,
                            activity,
                            onFailure,
                            "上笔订单已安全结束，请再次点击支付"
                        )
                    } else {
                        clearPendingStateIfUnchanged(
                            expectedClientRequestId = attemptMetadata.clientRequestId,
                            preserveFlowId = true
                        )
                        val retryMetadata = prepareAttempt(plan)
                        onProgress(SupportPaymentProgress.CREATING_ORDER)
                        advance(
                            operationToken,
                            activity,
                            onFailure,
                            plan,
                            deviceKey,
                            onProgress,
                            onConfirmed,
                            api,
                            onStarted,
                            retryMetadata,
                            remainingAttempts - 1,
                            newAttemptCount + 1,
                            remainingStatusPolls
                        )
                    }
                }

                else -> fail(
                    operationToken,
                    activity,
                    onFailure,
                    "服务返回了未知支付状态，请稍后重试"
                )
            }
        }.onFailure { throwable ->
            fail(
                operationToken,
                activity,
                onFailure,
                throwable.message ?: "创建支付订单失败，请稍后重试"
            )
        }
    }

    /**
     * Spends one attempt and one status poll. Example: with 8 and 2, the first retry runs with 7
     * and 1, the second with 6 and 0, and a third pending WAIT then fails in handlePrepayResponse.
     */
    private fun retryPoll(
        operationToken: String,
        activity: Activity,
        onFailure: (String) -> Unit,
        plan: SupportDeveloperPlan,
        deviceKey: String,
        onProgress: (SupportPaymentProgress) -> Unit,
        onConfirmed: (SupportPaymentRefresh) -> Unit,
        api: IWXAPI,
        onStarted: () -> Unit,
        attemptMetadata: SupportPaymentAttemptMetadata,
        remainingAttempts: Int,
        newAttemptCount: Int,
        remainingStatusPolls: Int
    ) {
        if (isCancelled(operationToken, activity)) {
            return
        }
        advance(
            operationToken,
            activity,
            onFailure,
            plan,
            deviceKey,
            onProgress,
            onConfirmed,
            api,
            onStarted,
            attemptMetadata,
            remainingAttempts - 1,
            newAttemptCount,
            remainingStatusPolls - 1
        )
    }

    /**
     * Checks activity state before releasing, for the same reason as in the SUCCESS branch.
     * onFailure fires only when this call released the token and the activity was resumed. A
     * background failure still frees the slot but shows nothing, and repeated failures for one
     * token report once.
     */
    private fun fail(
        operationToken: String,
        activity: Activity,
        onFailure: (String) -> Unit,
        message: String
    ) {
        val notifyActivity = isActiveOnActivity(operationToken, activity)
        if (releaseOperation(operationToken) && notifyActivity) {
            onFailure(message.toUserMessage())
        }
    }

    // Releases the operation when its activity is no longer in the foreground.
    private fun isCancelled(operationToken: String, activity: Activity): Boolean {
        if (isActiveOnActivity(operationToken, activity)) return false
        // The release resets paymentInFlight, so the next tap can start a new flow.
        releaseOperation(operationToken)
        return true
    }

    /**
     * All four conditions must hold: the same token, the same activity instance, an activity that
     * is not finishing or destroyed, and a LifecycleOwner that is at least RESUMED. An activity
     * that is not a LifecycleOwner never counts as active, and a paused one cancels the flow at
     * its next check.
     */
    private fun isActiveOnActivity(operationToken: String, activity: Activity): Boolean {
        if (activeOperationToken.get() != operationToken) return false
        if (activeActivityRef.get()?.get() !== activity) return false
        if (activity.isFinishing || activity.isDestroyed) return false
        val owner = activity as? LifecycleOwner ?: return false
        return owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    /**
     * compareAndSet makes sure only the first release for a token succeeds and resets the slot. A
     * stale token returns false and leaves any newer flow untouched.
     */
    private fun releaseOperation(operationToken: String): Boolean {
        if (!activeOperationToken.compareAndSet(operationToken, null)) return false
        activeActivityRef.set(null)
        paymentInFlight.set(false)
        return true
    }

    /**
     * Releases only when the given activity is the registered instance, compared by identity.
     * Persisted pending state is left as is, and callbacks still in flight see the cancellation
     * and stop.
     */
    fun cancelPaymentFor(activity: Activity): Boolean {
        val current = activeActivityRef.get()?.get() ?: return false
        if (current !== activity) return false
        val operationToken = activeOperationToken.get() ?: return false
        return releaseOperation(operationToken)
    }

    /**
     * Requires a device key and a stored order number. Concurrent calls are coalesced: each
     * caller's callbacks are queued, but only the first starts the remote query and the timeout,
     * and the rest return early and receive the same result. The clientRequestId is captured now
     * so the later clear applies only if the attempt is unchanged.
     */
    fun queryOrder(
        context: Context,
        onResult: (SupportPaymentRefresh) -> Unit,
        onFailure: (String) -> Unit
    ) {
        val deviceKey = PackageIdentifier.getPackageHash(context)
        if (deviceKey == null) {
            onFailure("设备标识暂不可用，已保留原订单，请重启应用后重试")
            return
        }
        val store = KeyValueStore.mmkv
        val outTradeNo = store.decodeString(KEY_PENDING_ORDER_NO, "").orEmpty()
        if (outTradeNo.isBlank()) {
            onFailure("没有需要确认的支付订单")
            return
        }
        val queryId: Long
        synchronized(queryLock) {
            pendingQueryCallbacks += PendingOrderRefreshCallback(onResult, onFailure)
            // This return leaves queryOrder entirely; the callback just added rides on the query
            // already in flight.
            if (pendingQueryId != 0L) return
            queryId = queryIdCounter.incrementAndGet()
            pendingQueryId = queryId
        }
        val pendingClientRequestId = store.decodeString(KEY_PENDING_CLIENT_REQUEST_ID, "").orEmpty()
        // The timeout and the response race through takeCallbacks. Whichever comes first resets
        // pendingQueryId, and the other finds a mismatch and does nothing.
        mainHandler.postDelayed({ notifyQueryTimeout(queryId) }, STATUS_REQUEST_TIMEOUT_MS)
        // Taking a new id marks older fetchBenefit responses as stale for syncBenefit.
        val requestId = benefitRequestCounter.incrementAndGet()
        val body = JSONObject().apply {
            put("deviceKey", deviceKey)
            put("legacyRestoreRequired", isLegacyRestoreRequired())
            put("outTradeNo", outTradeNo)
        }
        callRemote(
            name = "supportQueryOrder",
            body = body,
            onResult = { response ->
                handleQueryResult(
                    queryId,
                    outTradeNo,
                    requestId,
                    pendingClientRequestId,
                    response
                )
            },
            onFailure = { message -> queryFail(queryId, message) }
        )
    }

    /**
     * Unlike queryOrder, remote failure text is passed to onFailure without toUserMessage.
     */
    fun queryPaymentRecords(
        context: Context,
        onResult: (List<SupportPaymentRecord>) -> Unit,
        onFailure: (String) -> Unit
    ) {
        val deviceKey = PackageIdentifier.getPackageHash(context)
        if (deviceKey == null) {
            onFailure("设备标识暂不可用，请重启应用后重试")
            return
        }
        val body = JSONObject().apply {
            put("deviceKey", deviceKey)
            put("legacyRestoreRequired", isLegacyRestoreRequired())
        }
        callRemote(
            name = "supportPaymentRecords",
            body = body,
            onResult = { response -> handlePaymentRecords(onResult, onFailure, response) },
            onFailure = onFailure
        )
    }

    /**
     * Read-once: the stored code is removed before the message is returned. Code 0 and -2 get
     * their own messages, matching the codes wechatCheckoutReturn treats as reported paid and
     * cancelled. Any other value, including non-numeric text, gets the incomplete-payment message.
     */
    fun consumeLastPaymentResult(): String? {
        val store = KeyValueStore.mmkv
        val code = store.decodeString(KEY_LAST_RESULT, "").orEmpty()
        if (code.isBlank()) return null
        store.removeValueForKey(KEY_LAST_RESULT)
        store.sync()
        return when (code.toIntOrNull()) {
            0 -> "微信已返回，正在确认支付结果"
            -2 -> "已取消支付"
            else -> "支付未完成，可重新确认并支付"
        }
    }

    /**
     * With no order number, a stored clientRequestId means NOT_LAUNCHED and anything else means
     * NONE. A launch key present but false also means NOT_LAUNCHED, while an absent key counts as
     * launched. Otherwise the return key is matched against the current order. Example: with order
     * A, "A:-2" gives CANCELLED, "A:0" gives REPORTED_PAID, and "B:0" gives UNCONFIRMED.
     */
    fun wechatCheckoutReturn(): WechatCheckoutReturn {
        val store = KeyValueStore.mmkv
        val outTradeNo = store.decodeString(KEY_PENDING_ORDER_NO, "").orEmpty()
        if (outTradeNo.isEmpty()) {
            return if (store.decodeString(KEY_PENDING_CLIENT_REQUEST_ID, "").orEmpty().isNotBlank()) {
                WechatCheckoutReturn.NOT_LAUNCHED
            } else {
                WechatCheckoutReturn.NONE
            }
        }
        if (store.containsKey(KEY_ATTEMPT_LAUNCHED) && !store.decodeBool(KEY_ATTEMPT_LAUNCHED, false)) {
            return WechatCheckoutReturn.NOT_LAUNCHED
        }
        return when (store.decodeString(KEY_WECHAT_RETURN_FOR_ORDER, "")) {
            "$outTradeNo:-2" -> WechatCheckoutReturn.CANCELLED
            "$outTradeNo:0" -> WechatCheckoutReturn.REPORTED_PAID
            else -> WechatCheckoutReturn.UNCONFIRMED
        }
    }

    /**
     * Ignored when the response is not a PayResp, when no order is pending or none was launched,
     * or when extData names a different order. A blank or null extData still records the last
     * result, but not the per-order return key.
     */
    fun onPayResponse(response: BaseResp) {
        val store = KeyValueStore.mmkv
        val pendingOrderNo = store.decodeString(KEY_PENDING_ORDER_NO, "").orEmpty()
        val payResponse = response as? PayResp
        if (
            payResponse == null ||
            pendingOrderNo.isBlank() ||
            !store.decodeBool(KEY_ATTEMPT_LAUNCHED, false) ||
            payResponse.extData?.let { responseOrderNo ->
                responseOrderNo.isNotBlank() && responseOrderNo != pendingOrderNo
            } == true
        ) return
        if (payResponse.extData == pendingOrderNo) {
            store.encode(KEY_WECHAT_RETURN_FOR_ORDER, "$pendingOrderNo:${response.errCode}")
        }
        store.encode(KEY_LAST_RESULT, response.errCode.toString())
        store.encode(KEY_ATTEMPT_LAUNCHED, true)
        store.sync()
    }

    fun hasPendingOrder(): Boolean =
        KeyValueStore.mmkv.decodeString(KEY_PENDING_ORDER_NO, "").orEmpty().isNotBlank()

    /**
     * True whenever resolveStoredPaymentState gives anything but READY for the stored order and
     * client id. storeAttempt uses this to avoid overwriting a local attempt.
     */
    fun isPendingUnconfirmed(): Boolean {
        val store = KeyValueStore.mmkv
        return resolveStoredPaymentState(
            store.decodeString(KEY_PENDING_ORDER_NO, "").orEmpty(),
            store.decodeString(KEY_PENDING_CLIENT_REQUEST_ID, "").orEmpty()
        ) != SupportStoredPaymentState.READY
    }

    /**
     * The check and the write happen under the object monitor, so two callers cannot both see an
     * unconsumed guard. Once set, later checks pass consumed=true to SupportAdGuardPolicy until a
     * new launch resets the flag or the pending state is cleared.
     */
    @Synchronized
    fun consumeAdGuard(now: Long = System.currentTimeMillis()): Boolean {
        val store = KeyValueStore.mmkv
        val shouldConsume = isReturningFromPayment(now)
        if (shouldConsume) {
            store.encode(KEY_RETURN_AD_GUARD_CONSUMED, true)
            store.sync()
        }
        return shouldConsume
    }

    fun consumePaymentReturnAdGuard(): Boolean = consumeAdGuard()

    /**
     * True while a launched WeChat payment has not yet had its return guard consumed; reading it
     * consumes nothing.
     */
    fun isReturningFromPayment(now: Long = System.currentTimeMillis()): Boolean {
        // Missing keys read as blank, false and 0; the launch time is 0 when it was never written
        // or was reverted.
        val store = KeyValueStore.mmkv
        return SupportAdGuardPolicy.shouldConsumeAdGuard(
            store.decodeString(KEY_PENDING_ORDER_NO, "").orEmpty().isNotBlank(),
            store.decodeBool(KEY_ATTEMPT_LAUNCHED, false),
            store.decodeBool(KEY_RETURN_AD_GUARD_CONSUMED, false),
            store.decodeLong(KEY_ATTEMPT_LAUNCHED_AT, 0L),
            now
        )
    }

    /**
     * The new request id marks any earlier benefit sync still in flight as stale. Like
     * queryPaymentRecords, it passes remote failure text through unmapped.
     */
    fun fetchBenefit(
        context: Context,
        onResult: (SupportAdFreeBenefit?) -> Unit = {},
        onFailure: (String) -> Unit = {}
    ) {
        val deviceKey = PackageIdentifier.getPackageHash(context)
        if (deviceKey == null) {
            onFailure("设备标识暂不可用，已保留本地权益，请重启应用后重试")
            return
        }
        val requestId = benefitRequestCounter.incrementAndGet()
        val body = JSONObject().apply {
            put("deviceKey", deviceKey)
            put("legacyRestoreRequired", isLegacyRestoreRequired())
        }
        callRemote(
            name = "supportGetBenefit",
            body = body,
            onResult = { response ->
                handleBenefit(requestId, onResult, onFailure, response)
            },
            onFailure = onFailure
        )
    }

    /**
     * Blank or unknown phases map to CREATING_ORDER.
     */
    private val String.toProgress: SupportPaymentProgress
        get() = when (uppercase(Locale.US)) {
            "CLOSE_SELF", "CLOSE_PREVIOUS" -> SupportPaymentProgress.CLOSING_PREVIOUS
            "CHECK_PREVIOUS", "PREPAY_UNKNOWN", "PREPAY_CREATING" -> SupportPaymentProgress.CHECKING_PREVIOUS
            else -> SupportPaymentProgress.CREATING_ORDER
        }

    /**
     * optString gives an empty string for a missing key, so both a missing and a blank value throw
     * with the key name in the message.
     */
    private fun requireString(obj: JSONObject, key: String): String {
        val value = obj.optString(key)
        check(value.isNotBlank()) { "服务返回缺少$key" }
        return value
    }

    /**
     * Resumes the stored attempt only when there is a pending clientRequestId, reusable holds, the
     * agreement was accepted within the last 23 hours and not in the future, the version matches
     * and the sku equals the tapped plan. Otherwise it creates a new clientRequestId accepted now.
     * In both cases the stored order number is carried as previousOrderNo for the server, and a
     * stored flowId of valid length is reused.
     */
    private fun prepareAttempt(plan: SupportDeveloperPlan): SupportPaymentAttemptMetadata {
        val store = KeyValueStore.mmkv
        val now = System.currentTimeMillis()
        val pendingClientRequestId = store.decodeString(KEY_PENDING_CLIENT_REQUEST_ID, "").orEmpty()
        val existingFlowId = store.decodeString(KEY_FLOW_ID, "").orEmpty()
        val pendingAgreementVersion = store.decodeString(KEY_PENDING_AGREEMENT_VERSION, "").orEmpty()
        val pendingAgreementAcceptedAt = store.decodeLong(KEY_PENDING_AGREEMENT_ACCEPTED_AT, 0L)
        val pendingSku = store.decodeString(KEY_PENDING_SKU, "").orEmpty()
        val pendingOrderNo = store.decodeString(KEY_PENDING_ORDER_NO, "").orEmpty()
        val launchStateKnown = store.containsKey(KEY_ATTEMPT_LAUNCHED)
        val launchedAttempt = store.decodeBool(KEY_ATTEMPT_LAUNCHED, false)
        val reusable = chooseBySwitch(
            launchStateKnown,
            launchedAttempt,
            pendingOrderNo.isNotBlank()
        )
        val resumable = isEnabledOnly(
            pendingClientRequestId.isNotBlank(),
            reusable
        ) &&
            now - 23L * 60L * 60L * 1_000L <= pendingAgreementAcceptedAt &&
            pendingAgreementAcceptedAt <= now &&
            pendingAgreementVersion == KEY_AGREEMENT_VERSION &&
            pendingSku == plan.sku
        val flowId = existingFlowId.takeIf { it.length in MIN_ID_LENGTH..MAX_ID_LENGTH }
            ?: UUID.randomUUID().toString()
        val metadata = if (resumable) {
            SupportPaymentAttemptMetadata(
                pendingClientRequestId,
                flowId,
                pendingOrderNo,
                pendingAgreementVersion,
                pendingAgreementAcceptedAt,
                pendingSku
            )
        } else {
            SupportPaymentAttemptMetadata(
                UUID.randomUUID().toString(),
                flowId,
                pendingOrderNo,
                KEY_AGREEMENT_VERSION,
                now,
                plan.sku
            )
        }
        // The chosen metadata is persisted before any request, so a later storeAttempt or clear
        // compares against these values.
        store.encode(KEY_PENDING_CLIENT_REQUEST_ID, metadata.clientRequestId)
        store.encode(KEY_FLOW_ID, metadata.flowId)
        store.encode(KEY_PENDING_AGREEMENT_VERSION, metadata.agreementVersion)
        store.encode(KEY_PENDING_AGREEMENT_ACCEPTED_AT, metadata.agreementAcceptedAtMillis)
        store.encode(KEY_PENDING_SKU, metadata.sku)
        // A fresh attempt resets the launch markers so a previous launch cannot count for the new
        // clientRequestId.
        if (!resumable) {
            store.encode(KEY_ATTEMPT_LAUNCHED, false)
            store.removeValueForKey(KEY_ATTEMPT_LAUNCHED_AT)
            store.removeValueForKey(KEY_RETURN_AD_GUARD_CONSUMED)
        }
        store.sync()
        return metadata
    }

    private fun isCurrentQuery(queryId: Long): Boolean {
        return synchronized(queryLock) { pendingQueryId == queryId }
    }

    /**
     * takeCallbacks hands the batch out at most once. Each callback runs in its own runCatching,
     * so one that throws does not stop the rest.
     */
    private fun notifyFailure(queryId: Long, message: String) {
        val callbacks = takeCallbacks(queryId) ?: return
        callbacks.forEach { callback ->
            runCatching { callback.onFailure(message) }
        }
    }

    private fun notifySuccess(queryId: Long, refresh: SupportPaymentRefresh) {
        val callbacks = takeCallbacks(queryId) ?: return
        callbacks.forEach { callback ->
            runCatching { callback.onResult(refresh) }
        }
    }

    private fun notifyQueryTimeout(queryId: Long) {
        notifyFailure(queryId, "查询支付结果超时，请稍后重试")
    }

    /**
     * Atomically checks the id, resets pendingQueryId to 0 and empties the list. This lets the
     * next queryOrder start a new query, and makes a duplicate notification for the same id return
     * null.
     */
    private fun takeCallbacks(queryId: Long): List<PendingOrderRefreshCallback>? {
        return synchronized(queryLock) {
            if (pendingQueryId != queryId) return null
            pendingQueryId = 0L
            pendingQueryCallbacks.toList().also { pendingQueryCallbacks.clear() }
        }
    }

    /**
     * Missing fields read as 0 and false, and a benefit that SupportBenefitFormatter does not
     * consider active becomes null.
     */
    private val JSONObject.parseBenefitValue: SupportAdFreeBenefit?
        get() = SupportAdFreeBenefit(
            optLong("expireAtMillis"),
            optBoolean("permanent")
        ).takeIf { SupportBenefitFormatter.isBenefitActive(it) }

    /**
     * Unknown or blank reason codes fall back to the generic message that no new order was
     * created.
     */
    private fun reasonMessage(code: String): String = when (code.uppercase(Locale.US)) {
        "PREPAY_RESULT_UNKNOWN" -> "暂时无法确认订单创建结果，本次不会重复创建订单"
        "PAYMENT_RESULT_PENDING" -> "上笔支付仍在处理中，请稍后重新确认并支付"
        "CLOSE_RESULT_UNKNOWN" -> "暂时无法确认上笔订单是否已结束，本次未创建新订单"
        "OTHER_PAYMENT_ACTIVE" -> "另一笔支付正在确认中，请稍后重新确认并支付"
        else -> "暂时无法确认上笔支付结果，本次未创建新订单，也不会重复扣款"
    }

    /**
     * A missing code counts as 200, and any other code throws SupportCloudException with the
     * envelope's msg. Example: {"result":{"code":200,"data":"{\"action\":\"WAIT\"}"}} finds the
     * envelope under result, then parses the data string, and returns {"action":"WAIT"}.
     */
    private fun unwrapResponse(response: JSONObject): JSONObject {
        val payload = parseNestedAt(response) ?: response
        val code = payload.optInt("code", 200)
        if (code != 200) {
            throw SupportCloudException(code, payload.optString("msg", "服务暂不可用"))
        }
        return parseNested(payload, "data") ?: payload
    }

    /**
     * Accepts either a nested object or a string holding a JSON object. A string that fails to
     * parse gives null, and the caller falls back to the outer object.
     */
    private fun parseNested(obj: JSONObject, key: String): JSONObject? =
        obj.optJSONObject(key) ?: obj.optString(key)
            .takeIf { it.isNotBlank() && it.startsWith("{") }
            ?.let { runCatching { JSONObject(it) }.getOrNull() }

    // Searches the response and its nested data/result/results objects for a {code, data} envelope.
    private fun parseNestedAt(obj: JSONObject, depth: Int = 0): JSONObject? {
        if (obj.has("code") && obj.has("data")) return obj
        // Envelopes up to four levels below the response are found; deeper ones are ignored.
        if (depth >= 4) return null
        return listOf("data", "result", "results").asSequence()
            .mapNotNull { key -> parseNested(obj, key) }
            .mapNotNull { nested -> parseNestedAt(nested, depth + 1) }
            .firstOrNull()
    }

    /**
     * Once the contract version stored in the store passes isPositive, no legacy restore is
     * requested. Before that, any legacy purchase flag, a permanent or expiring ad-free value, or
     * a pending order asks the server for one.
     */
    fun isLegacyRestoreRequired(): Boolean {
        val store = KeyValueStore.mmkv
        if (isPositive(
                store.decodeInt(CONTRACT_VERSION_KEY, 0)
            )
        ) return false
        return store.decodeBool(KEY_HAS_PURCHASE_HISTORY, false) ||
            store.decodeBool(KEY_AD_FREE_PERMANENT, false) ||
            store.decodeLong(KEY_AD_FREE_EXPIRE_AT, 0L) > 0L ||
            hasPendingOrder()
    }

    /**
     * A lookup failure or a null versionName is sent as an empty string.
     */
    private fun appVersion(context: Context): String {
        return runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        }.getOrDefault("")
    }

    /**
     * Text containing any character in U+4E00..U+9FFF is passed through unchanged. Other text is
     * mapped by keyword in order: permanent entitlement first, then rate limit or budget, then
     * lock. Example: "lock timeout" gives the still-processing message.
     */
    private fun String.toUserMessage(): String {
        if (any { it in '\u4e00'..'\u9fff' }) return this
        return when {
            contains("Permanent entitlement", ignoreCase = true) -> {
                "本设备已永久免除广告，无需重复支付"
            }
            contains("rate limit", ignoreCase = true) ||
                contains("budget", ignoreCase = true) -> "支付请求较多，请稍后重试"
            contains("lock", ignoreCase = true) -> "支付状态处理中，请稍后重试"
            else -> "支付服务暂时不可用，请稍后重试"
        }
    }

    /**
     * The result is cast to JSONObject, and the error is turned into text with toString before
     * onFailure.
     */
    fun callRemote(
        name: String,
        body: JSONObject,
        onResult: (JSONObject) -> Unit,
        onFailure: (String) -> Unit
    ) {
        RemoteConfigLoader.callFunction(
            name,
            body,
            { onResult(it as JSONObject) },
            { onFailure(it.toString()) }
        )
    }

    /**
     * Sends an empty body; the response is checked by handlePlans.
     */
    fun querySkuPlans(onResult: (List<SupportPlanPrice>) -> Unit, onFailure: (String) -> Unit) {
        callRemote(
            name = "supportSkuPlans",
            body = JSONObject(),
            onResult = { response -> handlePlans(onResult, onFailure, response) },
            onFailure = onFailure
        )
    }

    /**
     * Read only by isLegacyRestoreRequired in this file.
     */
    private const val CONTRACT_VERSION_KEY = "support_jisu_benefit_contract_version"

    /**
     * Written by markAwaitingBenefit and removed with the other pending keys.
     */
    private const val KEY_CONFIRMED_PAYMENT_AWAITING_BENEFIT_AT =
        "supportConfirmedPaymentAwaitingBenefitAt"

    /**
     * These three legacy keys are only read here, by isLegacyRestoreRequired.
     */
    private const val KEY_AD_FREE_PERMANENT = "supportAdFreePermanent"

    private const val KEY_HAS_PURCHASE_HISTORY = "supportHasPurchaseHistory"

    private const val KEY_AD_FREE_EXPIRE_AT = "supportAdFreeExpireAt"
}
