/*
 * Decides whether a failed camera open may be retried. Only OPEN_ERROR failures whose code is in
 * the fixed set qualify, and only while retryCount is below 1.
 */
package com.braviro.photo.watermark_camera.utils

import com.daasuu.gpuv.camerarecorder.CameraInitializationException.Reason

/**
 * 只有特定错误码的打开失败才允许重试，且最多重试一次。
 */
object CameraInitErrorPolicy {
    private const val CAMERA_ERROR_UNKNOWN = -1
    private val RECOVERABLE_CAMERA_ERRORS = setOf(
        CAMERA_ERROR_UNKNOWN,
        1,
        2,
        4
    )

    fun isRecoverableOpenError(reason: Reason, errorCode: Int): Boolean =
        reason == Reason.OPEN_ERROR && errorCode in RECOVERABLE_CAMERA_ERRORS

    /**
     * Example: OPEN_ERROR with code 2 and retryCount 0 allows a retry, but the same error at
     * retryCount 1 does not.
     */
    fun shouldRetryOpen(reason: Reason, errorCode: Int, retryCount: Int): Boolean =
        retryCount < 1 && isRecoverableOpenError(reason, errorCode)
}
