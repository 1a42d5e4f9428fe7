package com.braviro.photo.watermark_camera.utils.stitch

/** Where the layout sheet is opened: stitch capture, or the collage editor. */
enum class StitchLayoutUsage { Capture, CollageEditor }
