package com.braviro.photo.watermark_camera.fragment

import java.io.File

/**
 * 读取拼接片段的尺寸。
 */
internal fun CameraFragment.readStitchedShotSize(stitchedShot: File) = readStitchShotSize(stitchedShot)
