/*
 * Callback interface for an export job: progress, cancellation, failure, or the output file with
 * its ExportResult.
 */
package com.braviro.photo.watermark_camera.video;

import androidx.media3.transformer.ExportResult;

import java.io.File;

public interface ExportListener {
    void onCancelled();

    void onFailed(Throwable error);

    void onOutputReady(File file, ExportResult result);

    void onProgress(float progress);
}
