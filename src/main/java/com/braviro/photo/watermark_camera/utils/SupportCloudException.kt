/*
 * An IllegalStateException that also holds a private integer response code.
 */
package com.braviro.photo.watermark_camera.utils

internal class SupportCloudException(
  private val responseCode: Int,
  message: String,
) : IllegalStateException(message)
