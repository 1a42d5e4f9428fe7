package com.braviro.photo.watermark_camera.activity

import com.braviro.photo.watermark_camera.utils.stitch.CollageEditorPolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun CollageReportViewModel.loadCells(
    normalized: List<String>,
): List<Pair<String, CollageEditorPolicy.CollageCell?>> = withContext(Dispatchers.IO) {
    // A path that fails to load becomes null instead of failing the whole batch, and input order
    // is kept.
    normalized.map { path -> path to runCatching { loadCell(path) }.getOrNull() }
}
