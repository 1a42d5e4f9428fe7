/*
 * Resolves one entry's address while holding a semaphore permit. It parses the entry's coordinate,
 * looks up the address text with a 12-second timeout, and writes the result into the entry only if
 * the plan and the photo are still current. The entry's status text and the onUpdate calls report
 * each stage to the caller.
 */
package com.braviro.photo.watermark_camera.viewmodel

import com.braviro.photo.watermark_camera.model.batch.BatchExportStatus
import com.braviro.photo.watermark_camera.utils.BatchEditApplier
import com.braviro.photo.watermark_camera.utils.BatchEditEntry
import com.braviro.photo.watermark_camera.utils.BatchEditPlan
import com.braviro.photo.watermark_camera.utils.BatchOriginalAddressPolicy
import com.braviro.photo.watermark_camera.utils.CoordinateGenerator
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun BatchWatermarkViewModel.resolveEntry(
    plan: BatchEditPlan,
    entry: BatchEditEntry,
    permits: Semaphore,
    onUpdate: () -> Unit
) = permits.withPermit {
    // A different plan object has replaced this one, so the entry is skipped without being
    // touched.
    if (addressSnapshot !== plan) return@withPermit
    // Entries with no parseable coordinate are left as they are, with no status change.
    val coordinate = CoordinateGenerator.parse(
        BatchEditApplier.effectiveValue(entry.after.watermarkInfo?.latitudeLongitude)
    ) ?: return@withPermit
    entry.addressStatus = "获取中"
    onUpdate()
    val address = try {
        // A timeout yields null, which is handled below as a failed lookup.
        withTimeoutOrNull(12_000) {
            resolveBatchAddressText(coordinate, entry)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        null
    }
    // This is checked again after the suspending lookup, because the plan or the draft revision
    // may have changed in the meantime.
    if (addressSnapshot !== plan || plan.generation != draftRevision) return@withPermit
    // The photo must be unchanged since the preview was built
    val current = getCurrentItems().firstOrNull { it.id == entry.before.id }
    if (current == null || current.editRevision != entry.before.editRevision ||
        current.watermarkInfo?.key != entry.before.watermarkInfo?.key ||
        current.originalAddressState != entry.before.originalAddressState
    ) {
        entry.addressStatus = "照片已修改，请重新预览"
        onUpdate()
        return@withPermit
    }
    if (!address.isNullOrBlank()) {
        entry.after.watermarkInfo?.location?.apply { value = address; editValue = address }
        val location = entry.after.watermarkInfo?.location?.isShow == true
        val fields = entry.after.manualFieldIds + "location"
        // A new address makes any earlier export stale, so the export status goes back to pending
        // and the output and error are cleared.
        entry.after = entry.after.copy(
            manualFieldIds = fields,
            originalAddressState = BatchOriginalAddressPolicy.resolve(
                entry.after.originalAddressState,
                BatchOriginalAddressPolicy.ResolvedAddress(address, location)
            ).copy(status = BatchOriginalAddressPolicy.Status.RESOLVED),
            exportStatus = BatchExportStatus.PENDING,
            outputPath = null,
            exportError = null
        )
        entry.addressStatus =
            "获取成功"
    } else entry.addressStatus =
        "获取失败，可重试"
    onUpdate()
}
