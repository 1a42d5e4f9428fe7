package com.braviro.photo.watermark_camera.activity

private suspend fun CollageReportViewModel.replacePathsJob(generation: Long, normalized: List<String>) {
    val loaded = loadCells(normalized)
    // Results are discarded if a newer path list arrived while these were loading.
    if (generation != pathsGeneration) return
    // Duplicate failed paths collapse in the set, which keeps first-seen order.
    val cells = loaded.mapNotNull { it.second }; val failedPaths = loaded.filter { it.second == null }.mapTo(linkedSetOf()) { it.first }
    val current = requireNotNull(state.value); state.value = current.copy(cells = cells, failedPaths = failedPaths, loading = false, message = if (failedPaths.isNotEmpty()) "有照片无法读取" else null)
}
