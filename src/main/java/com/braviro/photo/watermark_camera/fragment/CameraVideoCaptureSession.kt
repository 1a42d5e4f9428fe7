package com.braviro.photo.watermark_camera.fragment

import android.content.Context
import com.braviro.photo.watermark_camera.utils.CameraVideoOutputPlan
import com.braviro.photo.watermark_camera.video.VideoWatermarkRenderSpec
import com.braviro.photo.watermark_camera.video.VideoWatermarkTurn
import java.io.File

/**
 * 封装一次录视频会话的上下文。
 */
internal data class CameraVideoCaptureSession(
    val requestId: String,
    val applicationContext: Context,
    val sourceFile: File,
    val watermarkedOutputFile: File?,
    val watermarkedDisplayName: String,
    val cleanDisplayName: String?,
    val saveCleanCopy: Boolean,
    val outputPlan: CameraVideoOutputPlan,
    val orientationHintDegrees: Int,
    val renderSpec: VideoWatermarkRenderSpec?,
    val watermarkSnapshotJson: String?,
    val watermarkTurns: MutableList<VideoWatermarkTurn>
)
