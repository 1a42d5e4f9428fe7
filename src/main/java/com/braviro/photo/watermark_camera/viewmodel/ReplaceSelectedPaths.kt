package com.braviro.photo.watermark_camera.viewmodel

import com.braviro.photo.watermark_camera.model.batch.BatchInformationSource
import com.braviro.photo.watermark_camera.model.batch.BatchWatermarkItem
import com.braviro.photo.watermark_camera.utils.ListMerger

/** 去除路径首尾空白并丢弃空路径。 */
private fun normalizePaths(paths: List<String>): List<String> {
    return paths.asSequence()
        .map(String::trim)
        .filter(String::isNotEmpty)
        .toList()
}

/** 用最新 selectedPaths 替换当前列表并尝试保持既有条目。 */
private suspend fun BatchWatermarkViewModel.applySelectedPaths(
    source: BatchInformationSource,
    selectedPaths: List<String>
) {
    // Any failure, including while building new items, leaves the list and selection untouched;
    // only the init state reports the error.
    val computations = runCatching {
        informationSource = source
        val normalizedPaths = normalizePaths(selectedPaths)

        val existing = itemsMutable.value.orEmpty().mapTo(LinkedHashSet()) { it.path }
        // Paths already listed keep their items; only unseen paths are built.
        val newPaths = normalizedPaths.filterNot { existing.contains(it) }
        val newItems = buildNewItemsAsync(newPaths)

        ListMerger.mergeByPath(
            normalizedPaths,
            itemsMutable.value.orEmpty(),
            newItems,
            BatchWatermarkItem::path,
        )
    }

    computations.onSuccess { normalizedItems ->
        selectedItemId = selectedItemId?.takeIf { id -> normalizedItems.any { it.id == id } }
            ?: normalizedItems.firstOrNull()?.id

        val keptIds = normalizedItems.mapTo(HashSet()) { it.id }
        // Drop pending requests for items no longer listed.
        pendingRequests.keys
            .filterNot { keptIds.contains(it) }
            .forEach { pendingRequests.remove(it) }

        updateItemListInPlace(normalizedItems)

        queueAddressRequestsFor(normalizedItems.mapTo(LinkedHashSet()) { it.id }, false)

        initStateMutable.value = BatchWatermarkViewModel.InitializationState(isCompleted = true)
    }.onFailure { error ->
        val message = error.message ?: error::class.java.simpleName
        // After a failure, initialization still counts as complete if earlier items remain.
        val fallbackCompleted = itemsMutable.value.orEmpty().isNotEmpty()
        initStateMutable.value = BatchWatermarkViewModel.InitializationState(
            isCompleted = fallbackCompleted,
            errorMessage = message
        )
    }
}
