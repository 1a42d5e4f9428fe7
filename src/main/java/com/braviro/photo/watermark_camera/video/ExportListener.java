package com.braviro.photo.watermark_camera.video;

import androidx.media3.transformer.w_2;

import java.io.File;

/**
 * Export callbacks: progress updates, plus cancellation, failure and output-file events.
 */
public interface ExportListener {
    void onCancelled();

    void onFailed(Throwable error);

    void onOutputReady(File file, w_2 result);

    void onProgress(float progress);
}
