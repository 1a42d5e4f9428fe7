package com.braviro.photo.watermark_camera.utils

import java.util.IdentityHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 在 worker 线程上启动/停止 SDK 客户端的工具类：
 * 启动失败时，只有该 client 仍处于活跃状态才通过 postResult 回调 onFailure；停止失败交给 stopFailure。
 *
 */
internal class SdkCallDispatcher<TClient : Any>(
    private val worker: Executor,
    private val postResult: (() -> Unit) -> Unit,
    private val startSdk: (TClient) -> Unit,
    private val stopSdk: (TClient) -> Unit,
    private val stopFailure: (Throwable) -> Unit
) {
    /**
     * Keyed by reference, so equal but distinct clients are tracked separately.
     */
    private val activeClients = IdentityHashMap<TClient, AtomicBoolean>()

    /**
     * 将 client 登记为活跃状态，并在 worker 上异步启动 SDK。
     * 启动失败时，仅当 client 仍活跃才通过 postResult 回调 onFailure。
     *
     */
    fun startClient(client: TClient, onFailure: (Throwable) -> Unit) {
        // Each start has its own flag captured by its task. stopClient flips only the flag
        // registered last.
        val active = AtomicBoolean(true)
        activeClients[client] = active
        worker.execute { runIfActive(active, client, onFailure) }
    }

    /**
     * 停止客户端：
     *
     *  - 将 active 置为 false，表示该 client 之后的启动失败不再回调 onFailure
     *  - 在 worker 中安排"停止"任务
     *    - 把调用 stopSdk(client) 的动作放到 worker 里异步执行，以免占用调用线程，同时以安全方式调用 stopSdk
     */
    fun stopClient(client: TClient) {
        // The stop task is queued even for a client that was never started.
        activeClients.remove(client)?.set(false)
        worker.execute { stopSafely(client) }
    }

    /**
     * 在“确认 client 还活着的情况下”去调用 startSdk
     */
    private fun runIfActive(active: AtomicBoolean, client: TClient, onFailure: (Throwable) -> Unit) {
        // A client stopped before the worker reaches this task is never started.
        if (active.get()) {
            try {
                startSdk(client)
            } catch (error: Exception) {
                // The flag is checked again on the result thread, because the client may be
                // stopped before delivery.
                postResult { notifyFailure(active, onFailure, error) }
            } catch (error: LinkageError) {
                postResult { notifyLinkageFailure(active, onFailure, error) }
            }
        }
    }

    /**
     * 在“确认 client 还活着的情况下”去通知错误
     */
    private fun notifyFailure(active: AtomicBoolean, onFailure: (Throwable) -> Unit, error: Exception) {
        if (active.get()) onFailure(error)
    }

    /**
     * 在“确认 client 还活着的情况下”去通知错误
     */
    private fun notifyLinkageFailure(active: AtomicBoolean, onFailure: (Throwable) -> Unit, error: LinkageError) {
        if (active.get()) onFailure(error)
    }

    /**
     * 安全地停止某个SDK客户端，失败时交给 stopFailure
     */
    private fun stopSafely(client: TClient) {
        try {
            stopSdk(client)
        } catch (error: Exception) {
            stopFailure(error)
        } catch (error: LinkageError) {
            stopFailure(error)
        }
    }
}
