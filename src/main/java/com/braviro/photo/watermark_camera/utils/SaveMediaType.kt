/*
 * Two kinds of media the app saves: a photo or a video.
 */
package com.braviro.photo.watermark_camera.utils

enum class SaveMediaType { PHOTO, VIDEO }
