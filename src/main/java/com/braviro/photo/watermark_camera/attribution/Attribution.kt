/*
 * Records first-launch attribution data and delivers it to a remote attribution service. Delivery
 * is gated by the stored attribution consent and by the separate MMKV privacyPolicy flag. Consent,
 * install id, bearer token, activation status, OAID retry bookkeeping and an outbound queue all
 * live in a SQLite database, and public calls post their work to a single-thread executor that
 * writes state and enqueues JSON events. A scheduler sends the oldest queue row per pass;
 * non-revoke rows first fetch a challenge and are signed, and failures back off exponentially. A
 * generation counter, bumped on every consent change, and the object's monitor make work started
 * before a change write nothing.
 */
package com.braviro.photo.watermark_camera.attribution

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.attribution.AttributionAttestor
import attestation.RetryPolicy
import com.braviro.photo.watermark_camera.utils.MmkvStore
import com.braviro.photo.watermark_camera.utils.PackageIdentifier
import com.umeng.commonsdk.UMConfigure
import java.io.File
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import oaid.XiaomiOaidProvider
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 首次启动归因。
 *
 * 同意状态、安装标识与事件队列均由 SQLite 持久保存。
 */
object Attribution {

    /**
     * isConfigured is true whenever this is non-empty; isStageXiaomi looks for a stage path
     * segment inside it.
     */
    private const val BASE_URL = "https://api.example/attribution/v1"
    /**
     * Counts rows of every route, but enqueue only drops ordinary "events" rows once the count
     * reaches 512.
     */
    private const val QUEUE_LIMIT = 512
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; flushQueue expires non-revoke rows older than this
     * and marks a stale activation as expired.
     */
    private const val QUEUE_RETENTION_MS = 7L * 24 * 60 * 60 * 1000

    /**
     * In-memory only, so each process starts disabled until setConsent or enableIfConsented sets
     * it after checking stored consent and the privacy flag.
     */
    @Volatile private var enabled = false
    /**
     * While set, hasConsent returns false even if the database still holds "1"; only
     * setConsent(true) clears it.
     */
    @Volatile private var revoked = false
    /**
     * The one HTTP call in flight, kept so setConsent can cancel it; each execute clears it in a
     * finally block.
     */
    @Volatile private var activeCall: Call? = null

    /**
     * Tasks capture this when posted and abort if it has changed, so queued work from before a
     * consent change cannot write rows.
     */
    private val generation = AtomicLong()

    /**
     * One worker with a 64-slot bounded queue; when the queue is full, execute throws and post
     * swallows the error, so that task is dropped.
     */
    private val executor = ThreadPoolExecutor(
        1, 1, 10, TimeUnit.SECONDS, ArrayBlockingQueue(64)
    )

    /**
     * Runs processQueue on a single thread, so two queue passes never overlap.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Fires only OAID retry timers, which then post their work to executor, so a slow queue send
     * does not delay them.
     */
    private val delayedScheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * True from the moment a queue pass is scheduled until it finishes; this keeps at most one
     * pass pending.
     */
    private val scheduled = AtomicBoolean()

    /**
     * Kotlin integer division truncates toward zero, so -1 / 60_000 is 0; the first foreground
     * event is skipped only if its own minute bucket is also 0.
     */
    private var lastForegroundTime = -1L

    /**
     * Backoff in seconds: 2, 4, 8, … capped at 300; reset to 2 after a row is resolved.
     */
    private var retryDelaySeconds = 2L

    /**
     * Redirects and automatic connection retries are off; callTimeout bounds the whole call to 5
     * seconds. The client is built on first use.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .followRedirects(false)
            .followSslRedirects(false)
            .retryOnConnectionFailure(false)
            .callTimeout(5, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Cached handle, assigned once by openDatabase under the monitor.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Used by createActivation and retryOaidRequest; fetchOaidTask calls readOaid directly
     * instead.
     */
    private var oaidReader: (Context, String) -> String? = ::readOaid

    fun isConfigured(): Boolean = BASE_URL.isNotEmpty()

    fun privacyNotice(): String = "允许极速水印相机在您同意后获取可用的 OAID、应用设备标识摘要、安装与使用时间，统计广告来源、次日使用、应用内广告展示及已确认付款。为核验数据来源，会向我们的归因服务提交本次安装的公钥、设备密钥证明证书及请求签名。符合归因条件时向相应的华为、荣耀、vivo 或小米广告平台回传转化。可随时在设置关闭。"

    /**
     * Any database error counts as no consent.
     */
    fun hasConsent(ctx: Context): Boolean = isConfigured() && !revoked &&
        runCatching { openDatabase(ctx).getState("consent") == "1" }.getOrDefault(false)

    fun setConsent(ctx: Context, value: Boolean) {
        if (!isConfigured()) return
        val app = ctx.applicationContext
        try {
            synchronized(this) {
                // Incremented first, so every task and timer that captured the old value fails its
                // generation check.
                generation.incrementAndGet()
                // cancel(false) does not interrupt a retry that is already running; that run then
                // fails the generation check.
                pendingFuture?.cancel(false)
                pendingFuture = null
                revoked = !value
                // Kept false while the transaction runs, so concurrent tasks bail out; it is set
                // to value only after the commit.
                enabled = false
                // Cancelling makes the pending execute throw, and processQueue handles that
                // through its retryable Exception path.
                activeCall?.cancel()
                val db = openDatabase(app)
                db.beginTransaction()
                try {
                    val wasConsented = db.getState("consent") == "1"
                    // On withdrawal: drop every non-revoke row, queue one revoke under the old
                    // token, then erase the identity, token and OAID bookkeeping, so a later
                    // consent builds a fresh install.
                    if (!value && wasConsented) {
                        val install = db.getState("install")
                        val token = db.getState("token")
                        db.execSQL("DELETE FROM queue WHERE route<>'revoke'")
                        if (install != null && token != null) {
                            enqueue(db, "revoke", JSONObject()
                                .put("install_id", install)
                                .put("event_id", UUID.randomUUID()), token)
                        }
                        db.execSQL(
                            "DELETE FROM state WHERE k IN ('install','token','activation','consented','oaid_pending','oaid_failures','oaid_due')",
                        )
                        // A later activation then reports legacy true.
                        db.putState("legacy", "true")
                    }
                    // The consent time is stored only on the transition to consent;
                    // createActivation reports it as consent_at.
                    if (value && !wasConsented) {
                        db.putState("consented", System.currentTimeMillis().toString())
                    }
                    db.putState("consent", if (value) "1" else "0")
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                enabled = value
            }
        } catch (error: Throwable) {
            enabled = false
            revoked = true
            return
        }
        if (value) post { activateFirstOpen(app) }
        // Scheduled even on withdrawal, so the queued revoke row gets sent.
        scheduleQueueRun(app, 0)
    }

    fun start(ctx: Context) {
        if (!isConfigured()) return
        val app = ctx.applicationContext
        val startedAt = System.currentTimeMillis()
        // The MMKV values are read on the caller's thread; all database work is deferred to
        // executor.
        val mmkv = MmkvStore.mmkv
        val firstStarted = mmkv.decodeLong("firstStartTime", 0)
        val legacy = mmkv.decodeBool("privacyPolicy", false)
        post { initFirstOpen(app, startedAt, firstStarted, legacy) }
    }

    /** 回到前台：未启用时记录同意前使用，否则排队前台事件。 */
    fun onForeground(ctx: Context) {
        if (!isConfigured()) return
        if (!enabled) {
            post { markUsedBeforeConsentTask(ctx) }
            return
        }
        // With no slot; logEventTask drops repeats within the same minute.
        logEvent(ctx, "foreground", null)
    }

    /** 记录首次启动信息，已同意时创建激活。 */
    private fun initFirstOpen(ctx: Context, startedAt: Long, firstStartStored: Long, legacy: Boolean) {
        val database = openDatabase(ctx)
        database.beginTransaction()
        try {
            // 仅在首次记录时写入；更新过的安装视为旧用户。
            if (database.getState("first") == null) {
                val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                database.putState("first", startedAt.toString())
                // 只接受真实的第一启动时刻；缺失或非法值不能转成 Unix 纪元。
                if (firstStartStored in 1..startedAt) {
                    database.putState("prior_first", firstStartStored.toString())
                }
                // Legacy if the MMKV flag was set, a prior start time exists, or the package was
                // updated after install; for example, firstInstallTime 1000 with lastUpdateTime
                // 1000 adds false for the third term.
                database.putState(
                    "legacy",
                    (
                        legacy ||
                            firstStartStored > 0 ||
                            packageInfo.lastUpdateTime > packageInfo.firstInstallTime
                        ).toString(),
                )
            }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // Runs after the commit, so createActivation can read "first".
        enableIfConsented(ctx)
    }

    /** 隐私政策同意后重新判断是否启用；不代表同意归因。 */
    fun setPrivacyAgreed(ctx: Context, agreed: Boolean) {
        // agreed=false returns early and does not disable anything already enabled.
        if (!isConfigured() || !agreed) return
        val app = ctx.applicationContext
        post { enableIfConsented(app) }
    }

    private fun enableIfConsented(ctx: Context) {
        // Both the stored attribution consent and the MMKV privacy flag are required.
        synchronized(this) { enabled = hasConsent(ctx) && privacyAccepted() }
        if (enabled) createActivation(ctx)
        if (enabled) prepareOaidRetry(ctx)
        // Scheduled even when disabled, so revoke rows can drain; flushQueue makes non-revoke rows
        // wait.
        scheduleQueueRun(ctx, 0)
    }

    fun logEvent(ctx: Context, kind: String, slot: String?) {
        // Captured on the caller's thread, so an event logged just before a consent change is
        // discarded.
        val eventGeneration = generation.get()
        val app = ctx.applicationContext
        val at = System.currentTimeMillis()
        post { logEventTask(eventGeneration, app, kind, at, slot) }
    }

    @JvmStatic
    fun recordImpression(ctx: Context, slot: String) {
        // Checks enabled at call time; logEventTask checks it again.
        if (isConfigured() && enabled) logEvent(ctx, "impression", slot)
    }

    /** 前台事件在同一分钟内只记录一次。 */
    private fun logEventTask(eventGeneration: Long, ctx: Context, kind: String, at: Long, slot: String?) {
        // Unlocked pre-check; the monitor block below repeats it after the slower steps.
        if (!enabled || revoked || generation.get() != eventGeneration) return
        val database = openDatabase(ctx)
        // May block on an OAID read when no activation exists yet.
        if (database.getState("activation") == null) createActivation(ctx)
        prepareOaidRetry(ctx)
        synchronized(this) {
            // Events are queued only while activation is "queued"; "expired" and "rejected" stop
            // further events for this install.
            if (eventGeneration != generation.get() || !enabled || database.getState("activation") != "queued") return
            if (kind == "foreground") {
                // Example: a previous event at 130_000 (minute 2) and at = 125_000 (minute 2)
                // gives a drop; at = 180_000 (minute 3) is recorded.
                if (at / 60_000 == lastForegroundTime / 60_000) return
                lastForegroundTime = at
            }
            val event = buildEventJson(ctx, database, kind, at).put("slot", slot)
            // Without a token nothing is queued, but lastForegroundTime has already moved.
            val token = database.getState("token") ?: return
            enqueue(database, "events", event, token)
        }
        scheduleQueueRun(ctx, 0)
    }

    private fun activateFirstOpen(ctx: Context) {
        createActivation(ctx)
        prepareOaidRetry(ctx)
    }

    /**
     * The one armed OAID timer; while it is non-null, scheduleOaidDelay arms no other. It is
     * cleared when its task runs or by setConsent.
     */
    private var pendingFuture: ScheduledFuture<*>? = null

    /** 创建激活事务并以其附带的 OAID 状态决定是否排程重试。 */
    private fun createActivation(ctx: Context) {
        val database = openDatabase(ctx)
        val start = generation.get()
        // Any activation value (queued, expired, rejected) stops this, so each install identity
        // gets at most one first-open row.
        if (!enabled || database.getState("activation") != null || !privacyAccepted()) return
        val before = System.currentTimeMillis()
        // Requires the first-launch time written by initFirstOpen.
        val firstAt = database.getState("first")?.toLongOrNull() ?: return
        val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        val brand = Build.MANUFACTURER.lowercase(Locale.ROOT)
        // Eligible only if the lowercased manufacturer equals one of the three listed entries.
        val eligible = brand in "honor,huawei,xiaomi".split(",").map(String::trim).map(String::lowercase)
        // OAID 读取可能耗时，放在锁外进行。
        val oaid = if (eligible && !revoked && generation.get() == start) {
            runCatching { oaidReader(ctx, brand) }.getOrNull()
        } else null
        // 耗时读取期间若用户已撤回或失效，本次入队需回到锁内重新校验后再写库。
        synchronized(this) {
            // Consent may have changed during the OAID read; stale work writes nothing.
            if (start != generation.get() || !enabled) return
            if (!hasConsent(ctx)) return
            database.beginTransaction()
            try {
                val install = UUID.randomUUID().toString()
                database.putState("install", install)
                val tokenBytes = ByteArray(32)
                SecureRandom().nextBytes(tokenBytes)
                // 32 random bytes become 64 lowercase hex characters. This value is the bearer
                // token that ties queue rows to this install.
                val token = tokenBytes.joinToString("") { "%02x".format(it) }
                database.putState("token", token)
                // Uses the time from setConsent when present, else the time taken before the OAID
                // read.
                val consentAt = database.getState("consented")?.toLongOrNull() ?: before
                // The activation's "at" is the first-launch time, not now.
                val payload = buildEventJson(ctx, database, "activation", firstAt)
                    .put("installed_at", packageInfo.firstInstallTime)
                    .put("updated_at", packageInfo.lastUpdateTime)
                    .put("prior_first", database.getState("prior_first")?.toLongOrNull())
                    .put(
                        "oaid_status",
                        when {
                            // A value that was read wins; an ineligible brand is reported before
                            // plain unavailability.
                            oaid != null -> "available"
                            !eligible -> "brand_not_verified"
                            else -> "unavailable"
                        },
                    )
                    .put("channel", "official")
                    .put("consent_at", consentAt)
                    .put("legacy", database.getState("legacy") != "false")
                    .put("prior_use", database.getState("used_before_consent") == "true")
                    .put("device_key", PackageIdentifier.getPackageHash(ctx))
                    .put("oaid", oaid)
                // Queued before any event of this token, so its lower seq sends it first.
                enqueue(database, "first-open", payload, token)
                database.putState("activation", "queued")
                // Pending only when an eligible brand yielded no value.
                database.putState("oaid_pending", if (oaid == null && eligible) "1" else "0")
                // The failure count starts at 1, and the first retry is due
                // RetryPolicy.delayMillis(1) from now.
                database.putState("oaid_failures", "1")
                database.putState(
                    "oaid_due",
                    (System.currentTimeMillis() + RetryPolicy.delayMillis(1)).toString(),
                )
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }
        scheduleQueueRun(ctx, 0)
        scheduleOaidDelay(ctx)
    }

    /** 仅在测试环境的小米设备上读取 OAID，并在主线程回调结果。 */
    fun fetchOaid(ctx: Context, result: (String?) -> Unit) {
        val app = ctx.applicationContext
        val start = generation.get()
        post { fetchOaidTask(start, app, result) }
    }

    /** 未启用归因时，记录同意前已使用。 */
    fun markUsedBeforeConsent(ctx: Context) {
        if (isConfigured() && !enabled) {
            val app = ctx.applicationContext
            post { markUsedBeforeConsentTask(app) }
        }
    }

    private fun markUsedBeforeConsentTask(ctx: Context) {
        // Written only while consent is absent; createActivation reports it as prior_use.
        if (!hasConsent(ctx)) openDatabase(ctx).putState("used_before_consent", "true")
    }

    private fun fetchOaidTask(start: Long, ctx: Context, callback: (String?) -> Unit) {
        // The read happens only for the stage check, an unchanged generation, consent and the
        // privacy flag.
        val value = if (
            isStageXiaomi() &&
            start == generation.get() &&
            hasConsent(ctx) &&
            privacyAccepted()
        ) {
            runCatching { readOaid(ctx, "xiaomi") }.getOrNull()
        } else null
        Handler(Looper.getMainLooper()).post {
            // Outside the stage setup the read was skipped, so the callback receives null.
            if (!isStageXiaomi()) {
                callback(value)
                return@post
            }
            // Checked again on the main thread; if consent changed meanwhile, the value is
            // withheld.
            val current = value?.takeIf { start == generation.get() && hasConsent(ctx) && privacyAccepted() }
            callback(current)
        }
    }

    /** 处理一条队列记录，失败时按指数退避重新排程。 */
    private fun processQueue(ctx: Context) {
        // flushQueue returns true when the row should be retried after backoff.
        val failed = try {
            flushQueue(ctx)
        } catch (error: Exception) {
            // Exceptions (cancelled or timed-out calls, malformed JSON) leave the row queued and
            // retry after the current delay.
            scheduled.set(false)
            val delay = retryDelaySeconds
            retryDelaySeconds = (retryDelaySeconds * 2).coerceAtMost(300)
            scheduleQueueRun(ctx, delay)
            return
        } catch (error: Throwable) {
            // Errors reschedule at once only if rows remain, then propagate into the scheduled
            // future.
            scheduled.set(false)
            if (hasQueuedEvents(ctx)) scheduleQueueRun(ctx, 0)
            throw error
        }
        scheduled.set(false)
        if (failed || hasQueuedEvents(ctx)) {
            val delay = if (failed) {
                // Uses the current delay and doubles the stored one; after 256 the next is 300 and
                // it stays at 300.
                retryDelaySeconds.also { retryDelaySeconds = (retryDelaySeconds * 2).coerceAtMost(300) }
            } else {
                // Success with rows still queued starts the next pass at once.
                0L
            }
            scheduleQueueRun(ctx, delay)
        }
    }

    /** 清理过期记录并发送队首一条；返回 true 表示需要退避重试。 */
    private fun flushQueue(ctx: Context): Boolean {
        val database = openDatabase(ctx)
        database.beginTransaction()
        try {
            val expiredBefore = System.currentTimeMillis() - QUEUE_RETENTION_MS
            // Drops events whose token's first-open row has passed retention, since that
            // activation was never delivered.
            database.execSQL(
                "DELETE FROM queue WHERE route='events' AND token IN (SELECT token FROM queue WHERE route='first-open' AND at<?)",
                arrayOf(expiredBefore),
            )
            // 当前令牌的首开记录过期时，激活状态标记为过期。
            database.execSQL(
                "UPDATE state SET v='expired' WHERE k='activation' AND EXISTS (SELECT 1 FROM queue WHERE route='first-open' AND token=(SELECT v FROM state WHERE k='token') AND at<?)",
                arrayOf(expiredBefore),
            )
            // Revoke rows are exempt from retention and stay until they are sent.
            database.execSQL("DELETE FROM queue WHERE at<? AND route<>'revoke'", arrayOf(expiredBefore))
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

        // One row per pass, lowest seq first.
        val batch = database.rawQuery("SELECT seq,route,event,token FROM queue ORDER BY seq LIMIT 1", null).use {
            if (!it.moveToFirst()) return false
            arrayOf(it.getString(0), it.getString(1), it.getString(2), it.getString(3))
        }
        val seq = batch[0]
        val route = batch[1]
        val rawEvent = batch[2]
        val token = batch[3]

        // Revoke bodies skip the challenge and signing and are sent as stored.
        val body = if (route == "revoke") {
            rawEvent
        } else {
            // A row without install_id throws JSONException; processQueue backs off and the row
            // stays.
            val installId = JSONObject(rawEvent).getString("install_id")
            val lease = Request.Builder()
                .url("$BASE_URL/challenge")
                .header("Authorization", "Bearer $token")
            val challengeRequest = lease
                .post(
                    JSONObject()
                        .put("install_id", installId)
                        .put("version", 47)
                        .toString()
                        .toRequestBody("application/json".toMediaType()),
                )
                .build()
            val challengeCall = synchronized(this) {
                // Returns retry without sending when disabled, without consent, or when the row's
                // token is no longer current.
                if (!enabled || revoked || !hasConsent(ctx) || database.getState("token") != token) return true
                client.newCall(challengeRequest).also { activeCall = it }
            }
            val challengeResponse: JSONObject = try {
                challengeCall.execute().use { response ->
                    if (!response.isSuccessful) return true
                    JSONObject(response.body?.string().orEmpty())
                }
            } finally {
                activeCall = null
            }
            // Checked again after the network wait, since consent may have changed.
            if (!enabled || revoked || database.getState("token") != token) return true
            AttributionAttestor.buildSignedRequest(
                route,
                token,
                rawEvent,
                challengeResponse,
            ).toString()
        }

        // Built under the monitor, so setConsent either sees this call in activeCall or the checks
        // here see its changes.
        val call = synchronized(this) {
            // A row from a replaced token returns false, so no backoff is applied to it.
            if (route != "revoke" && database.getState("token") != token) return false
            if (route != "revoke" && (!enabled || !hasConsent(ctx) || !privacyAccepted())) return true
            val innerRequest = Request.Builder()
                .url("$BASE_URL/$route")
                .header("Authorization", "Bearer $token")
                .post(body.toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(innerRequest).also { activeCall = it }
        }
        val retry = try {
            call.execute().use {
                // Rate limiting, too-early, unauthorized and server errors are retried.
                if (it.code == 429 || it.code >= 500 || it.code == 425 || it.code == 401) return true
                // 400、409、422 视为最终结果，出队不再重试。
                if (!it.isSuccessful && it.code !in listOf(400, 409, 422)) return true
                // A 2xx body whose "code" is missing or non-zero is retried; a non-JSON body
                // throws into the Exception path.
                if (it.isSuccessful && JSONObject(it.body?.string().orEmpty()).optInt("code", -1) != 0) {
                    return true
                }
                database.beginTransaction()
                try {
                    // A final rejection of first-open also drops that token's events and, if the
                    // token is still current, marks the activation rejected.
                    if (!it.isSuccessful && route == "first-open") {
                        database.execSQL(
                            "DELETE FROM queue WHERE token=? AND route='events'",
                            arrayOf(token),
                        )
                        if (database.getState("token") == token) database.putState("activation", "rejected")
                    }
                    // Reached on success or on a final rejection; the row is removed in both
                    // cases.
                    database.execSQL("DELETE FROM queue WHERE seq=?", arrayOf(seq))
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                // The installation key is deleted only after a successful revoke, and errors there
                // are ignored.
                if (route == "revoke" && it.isSuccessful) {
                    runCatching {
                        AttributionAttestor.deleteInstallationKey(JSONObject(rawEvent).getString("install_id"))
                    }
                }
                retryDelaySeconds = 2
                false
            }
        } finally {
            activeCall = null
        }
        return retry
    }

    private fun hasQueuedEvents(ctx: Context): Boolean = runCatching {
        // Counts rows of every route; any error reads as an empty queue.
        openDatabase(ctx).compileStatement("SELECT count(*) FROM queue").use {
            it.simpleQueryForLong() > 0
        }
    }.getOrDefault(false)

    /** 同一时刻最多排程一次队列处理。 */
    private fun scheduleQueueRun(ctx: Context, delay: Long) {
        // Only the caller that flips the flag from false to true schedules; the others rely on
        // that pending pass.
        if (scheduled.compareAndSet(false, true)) scheduler.schedule({ processQueue(ctx) }, delay, TimeUnit.SECONDS)
    }

    /** 激活已排队而缺少 OAID 待补状态时补写该状态，再排程重试。 */
    private fun prepareOaidRetry(ctx: Context) {
        synchronized(this) {
            val database = openDatabase(ctx)
            if (!enabled || !hasConsent(ctx) || database.getState("activation") != "queued") return
            // Initialises the bookkeeping only when oaid_pending is absent, with the retry due
            // immediately.
            if (database.getState("oaid_pending") == null) {
                // Compares case-insensitively with the manufacturer, so mixed-case values match
                // too.
                val eligible = "honor,huawei,xiaomi".split(",").any {
                    it.trim().equals(Build.MANUFACTURER, ignoreCase = true)
                }
                database.putState("oaid_pending", if (eligible) "1" else "0")
                database.putState("oaid_failures", "1")
                database.putState("oaid_due", System.currentTimeMillis().toString())
            }
        }
        scheduleOaidDelay(ctx)
    }

    /** OAID 待补时，按 oaid_due 排程一次重试。 */
    private fun scheduleOaidDelay(ctx: Context) {
        val app = ctx.applicationContext
        synchronized(this) {
            val database = openDatabase(app)
            if (
                !enabled ||
                !hasConsent(app) ||
                pendingFuture != null ||
                database.getState("oaid_pending") != "1" ||
                database.getState("activation") != "queued" ||
                !privacyAccepted()
            ) return
            val now = System.currentTimeMillis()
            val first = database.getState("first")?.toLongOrNull() ?: return
            // When RetryPolicy.isDue reports false for now and the first-launch time, retries stop
            // by clearing pending.
            if (!RetryPolicy.isDue(now, first)) {
                database.putState("oaid_pending", "0")
                return
            }
            val eventGeneration = generation.get()
            // A missing due time fires at once; a past due time is coerced to a zero delay.
            val due = database.getState("oaid_due")?.toLongOrNull() ?: now
            pendingFuture = delayedScheduler.schedule(
                { postDelayedOaid(app, eventGeneration) },
                (due - now).coerceAtLeast(0),
                TimeUnit.MILLISECONDS,
            )
        }
    }

    private fun postDelayedOaid(ctx: Context, eventGeneration: Long) {
        post { runDelayedOaidTask(ctx, eventGeneration) }
    }

    private fun runDelayedOaidTask(ctx: Context, eventGeneration: Long) {
        synchronized(this) {
            // A stale timer exits here; setConsent has already cleared pendingFuture.
            if (eventGeneration != generation.get()) return
            pendingFuture = null
        }
        retryOaidRequest(ctx, eventGeneration)
    }

    /** 重试读取 OAID：成功则补录 identity 事件，失败则推迟下次重试。 */
    private fun retryOaidRequest(ctx: Context, eventGeneration: Long) {
        val database = openDatabase(ctx)
        val retryToken = synchronized(this) {
            if (eventGeneration != generation.get() || !enabled || !hasConsent(ctx)) return
            if (
                database.getState("oaid_pending") != "1" ||
                database.getState("activation") != "queued" ||
                !privacyAccepted()
            ) return
            val first = database.getState("first")?.toLongOrNull() ?: return
            if (!RetryPolicy.isDue(System.currentTimeMillis(), first)) {
                database.putState("oaid_pending", "0")
                return
            }
            // The current token becomes retryToken; with no token the retry ends.
            database.getState("token") ?: return
        }
        // OAID 读取在锁外进行。
        val oaid = runCatching { oaidReader(ctx, Build.MANUFACTURER.lowercase(Locale.ROOT)) }.getOrNull()
        // 耗时读取返回后，只有本次重试仍有效时才允许补录数据库写入。
        synchronized(this) {
            if (eventGeneration != generation.get() || !enabled || !hasConsent(ctx)) return
            if (
                database.getState("token") != retryToken ||
                database.getState("activation") != "queued" ||
                !privacyAccepted()
            ) return
            database.beginTransaction()
            try {
                if (oaid != null) {
                    val now = System.currentTimeMillis()
                    val consentAt = database.getState("consented")?.toLongOrNull() ?: 0L
                    // The event time is the later of now and the consent time.
                    val event = buildEventJson(ctx, database, "identity", maxOf(now, consentAt))
                        .put("oaid", oaid)
                    // The identity kind bypasses QUEUE_LIMIT in enqueue.
                    enqueue(database, "events", event, retryToken)
                    database.putState("oaid_pending", "0")
                } else {
                    val failures = database.getState("oaid_failures")?.toIntOrNull() ?: 1
                    // Example: 1 → 2 with delayMillis(2); at 5, 6 is capped to 5, so the delay
                    // stays delayMillis(5).
                    val next = (failures + 1).coerceAtMost(5)
                    database.putState("oaid_failures", next.toString())
                    database.putState(
                        "oaid_due",
                        (System.currentTimeMillis() + RetryPolicy.delayMillis(next)).toString(),
                    )
                }
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }
        // A found value needs sending; a miss arms the next timer.
        if (oaid != null) scheduleQueueRun(ctx, 0) else scheduleOaidDelay(ctx)
    }

    /** 打开归因库并建表；进程内复用同一实例。 */
    fun openDatabase(ctx: Context): SQLiteDatabase = synchronized(this) {
        // One handle per process, reused by every caller.
        database?.let { return it }
        // noBackupFilesDir keeps the file out of Android auto backup.
        SQLiteDatabase.openOrCreateDatabase(
            File(ctx.noBackupFilesDir, "attribution-v1.db"),
            null,
        ).also {
            it.execSQL("CREATE TABLE IF NOT EXISTS state(k TEXT PRIMARY KEY,v TEXT NOT NULL)")
            // AUTOINCREMENT keeps seq rising and never reused; at holds the enqueue time in ms for
            // retention.
            it.execSQL("CREATE TABLE IF NOT EXISTS queue(seq INTEGER PRIMARY KEY AUTOINCREMENT,route TEXT,event TEXT,token TEXT,at INTEGER)")
            database = it
        }
    }

    /**
     * Returns null for a missing key, which callers treat as "not yet set".
     */
    private fun SQLiteDatabase.getState(key: String): String? = rawQuery(
        "SELECT v FROM state WHERE k=?",
        arrayOf(key),
    ).use { if (it.moveToFirst()) it.getString(0) else null }

    private fun SQLiteDatabase.putState(key: String, value: String) {
        // k is the primary key, so this overwrites any earlier value.
        execSQL("INSERT OR REPLACE INTO state VALUES(?,?)", arrayOf(key, value))
    }

    private fun enqueue(database: SQLiteDatabase, route: String, event: JSONObject, token: String) {
        // 队列达到上限时丢弃普通事件；identity 事件与其他路由不受限制。
        if (
            route == "events" &&
            event.optString("kind") != "identity" &&
            database.compileStatement("SELECT count(*) FROM queue").use { it.simpleQueryForLong() } >= QUEUE_LIMIT
        ) return

        // The at column is the enqueue time, not the event's own "at" field.
        database.execSQL(
            "INSERT INTO queue(route,event,token,at) VALUES(?,?,?,?)",
            arrayOf(route, event.toString(), token, System.currentTimeMillis()),
        )
    }

    /**
     * Each call gets a fresh event_id; install_id is read from state at build time.
     */
    private fun buildEventJson(
        ctx: Context,
        database: SQLiteDatabase,
        kind: String,
        at: Long,
    ): JSONObject = JSONObject()
        .put("event_id", UUID.randomUUID().toString())
        .put("install_id", database.getState("install"))
        .put("kind", kind)
        .put("at", at)
        .put("package", ctx.packageName)
        .put("version", 47)
        .put("consent_version", 1)

    private fun post(block: () -> Unit) {
        // Both a rejected submission and any failure inside the block are swallowed.
        runCatching { executor.execute { runCatching(block) } }
    }

    private fun readOaid(ctx: Context, brand: String): String? {
        val value = if (brand == "xiaomi") {
            if (!XiaomiOaidProvider.isAvailable()) return null
            XiaomiOaidProvider.getOaid(ctx)
        } else {
            if (!UMConfigure.shouldCollectOaid()) return null
            val value = AtomicReference<String?>()
            val latch = CountDownLatch(1)
            UMConfigure.getOaid(ctx) {
                value.set(it)
                latch.countDown()
            }
            // Other brands rely on the UMConfigure callback and wait up to 1200 ms; a timeout
            // yields null.
            if (latch.await(1200, TimeUnit.MILLISECONDS)) value.get() else null
        }
        // Rejects values outside 8–128 characters of letters, digits, '_' and '-', and values
        // whose only letters or digits are '0', such as "00000000" or "0000-0000".
        if (
            value == null ||
            !value.matches(Regex("[A-Za-z0-9_-]{8,128}")) ||
            value.all { !it.isLetterOrDigit() || it == '0' }
        ) return null
        return value.takeUnless { it.equals("unknown", ignoreCase = true) }
    }

    /**
     * Requires the stage path in BASE_URL and the manufacturer equal to "xiaomi" ignoring case;
     * the URL shown has no such path.
     */
    fun isStageXiaomi(): Boolean =
        "/attribution-stage/v1" in BASE_URL &&
            Build.MANUFACTURER.equals("xiaomi", true) &&
            "xiaomi" in "honor,huawei,xiaomi".split(",").map(String::trim)

    private fun privacyAccepted(): Boolean =
        MmkvStore.mmkv.decodeBool("privacyPolicy", false)
}
