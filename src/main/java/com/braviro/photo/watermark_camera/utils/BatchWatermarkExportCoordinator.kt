/*
 * Runs a sequential batch export: picks the items in scope, reports each item's status and the
 * overall progress through callbacks, and gathers one result per exported item into a Summary.
 * cancel() may be called while the export runs. The flag is checked before and after prepareItem
 * for each item, so an export already in progress still finishes. Every export call resets the
 * flag first.
 */
package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.batch.BatchExportStatus
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkItem
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

class BatchWatermarkExportCoordinator {
    data class Progress(
        val completed: Int,
        val total: Int,
        val currentItemId: String?
    )

    data class ItemResult(
        val itemId: String,
        val outputPath: String? = null,
        val errorMessage: String? = null
    ) {
        /**
         * Success depends only on a non-blank outputPath; errorMessage is not consulted.
         */
        val isSuccess: Boolean
            get() = !outputPath.isNullOrBlank()
    }

    data class Summary(
        val results: List<ItemResult>,
        val cancelled: Boolean
    )

    private val cancelled = AtomicBoolean(false)

    fun cancel() {
        cancelled.set(true)
    }

    suspend fun export(
        items: List<BatchWatermarkItem>,
        retryFailedOnly: Boolean,
        prepareItem: suspend () -> Unit,
        onStatusChanged: (String, BatchExportStatus, String?) -> Unit,
        onProgress: (Progress) -> Unit,
        exportItem: suspend (BatchWatermarkItem) -> ItemResult
    ): Summary {
        cancelled.set(false)

        // Retry mode takes only FAILED items; otherwise every item not already SUCCESS is
        // exported, including FAILED and CANCELLED ones.
        val scopedItems = items.filter { item ->
            if (retryFailedOnly) {
                item.exportStatus == BatchExportStatus.FAILED
            } else {
                item.exportStatus != BatchExportStatus.SUCCESS
            }
        }

        val results = mutableListOf<ItemResult>()
        onProgress(
            Progress(
                completed = 0,
                total = scopedItems.size,
                currentItemId = null
            )
        )

        // After a cancellation every remaining iteration returns early, so no later item is
        // exported.
        scopedItems.forEachIndexed { index, item ->
            if (cancelled.get()) {
                return@forEachIndexed
            }

            prepareItem()
            if (cancelled.get()) {
                return@forEachIndexed
            }

            onStatusChanged(item.id, BatchExportStatus.EXPORTING, null)
            // completed is the number of items finished before this one; for example, the third
            // item reports 2.
            onProgress(
                Progress(
                    completed = index,
                    total = scopedItems.size,
                    currentItemId = item.id
                )
            )

            // Cancellation is rethrown so the whole export stops; any other throwable becomes a
            // failed result carrying its message, or the class's simple name when the message is
            // null.
            val result = try {
                exportItem(item)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (error: Throwable) {
                ItemResult(
                    itemId = item.id,
                    errorMessage = error.message ?: error.javaClass.simpleName
                )
            }
            results += result
            onStatusChanged(
                item.id,
                if (result.isSuccess) {
                    BatchExportStatus.SUCCESS
                } else {
                    BatchExportStatus.FAILED
                },
                result.errorMessage
            )
            // Here results.size equals index + 1, because each processed item adds exactly one
            // result.
            onProgress(
                Progress(
                    completed = results.size,
                    total = scopedItems.size,
                    currentItemId = null
                )
            )
        }

        // Items are skipped only from the first cancelled check onward, so dropping results.size
        // items leaves exactly the unexported ones. For example, 5 items cancelled during the
        // third export give 3 results, and items 4 and 5 become CANCELLED.
        if (cancelled.get()) {
            scopedItems.drop(results.size).forEach { item ->
                onStatusChanged(item.id, BatchExportStatus.CANCELLED, null)
            }
        }

        return Summary(
            results = results,
            cancelled = cancelled.get()
        )
    }
}
