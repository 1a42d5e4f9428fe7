package com.braviro.photo.watermark_camera.activity

import java.io.File

private suspend fun CollageReportViewModel.deleteDraftFiles(outputFile: File, outputDirectory: File) {
    // The file goes first because the directory deletes only when empty.
    outputFile.delete(); outputDirectory.delete()
}
