package com.braviro.photo.watermark_camera.video

import androidx.media3.muxer.Muxer
import androidx.media3.transformer.DefaultMuxer

/**
 * Muxer factory of the export Transformer; every call goes to media3's DefaultMuxer.Factory.
 */
internal class VideoExportMuxerFactory : Muxer.Factory by DefaultMuxer.Factory()
