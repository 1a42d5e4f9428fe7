package com.braviro.photo.watermark_camera.utils

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeoutOrNull

internal object ProgressiveLocationResolver {

    /**
     * Wraps the primary result so a primary that finished with null can be told apart from the
     * null withTimeoutOrNull returns on timeout.
     */
    data class Primary<T>(val value: T?)

    /**
     * Wait briefly for the primary source. If it is still pending, let the
     * fallback source deliver a provisional result first, then prefer the
     * primary result once it arrives.
     */
    suspend fun <T : Any> resolve(
        primary: suspend () -> T?,
        fallback: suspend () -> T?,
        softTimeoutMillis: Long,
        prefer: (T, T) -> T?,
        onProvisional: (T) -> Unit,
    ): T? = coroutineScope {
        val primaryDeferred = async { primary() }
        /**
         * The timeout cancels only this await; primaryDeferred keeps running and is raced below.
         */
        val primaryEarly = withTimeoutOrNull(softTimeoutMillis) { Primary(primaryDeferred.await()) }
        if (primaryEarly != null) {
            return@coroutineScope primaryEarly.value ?: fallback()
        }

        val fallbackDeferred = async { fallback() }
        // first: true when the primary task finished before the fallback
        val first = select<Pair<Boolean, T?>> {
            primaryDeferred.onAwait { value -> true to value }
            fallbackDeferred.onAwait { value -> false to value }
        }
        if (first.first) {
            // A null primary result means the fallback result is used, whatever it is.
            first.second ?: return@coroutineScope fallbackDeferred.await()
            fallbackDeferred.cancel()
            return@coroutineScope first.second
        }

        first.second ?: return@coroutineScope primaryDeferred.await()
        val provisional = requireNotNull(first.second)
        /**
         * The provisional callback is skipped when the primary has already completed.
         */
        if (primaryDeferred.isActive) {
            onProvisional(provisional)
        }

        /**
         * A null from prefer, or a null primary result, keeps the provisional value.
         */
        val preferred = primaryDeferred.await()?.let { prefer(it, provisional) }
        preferred ?: provisional
    }
}
