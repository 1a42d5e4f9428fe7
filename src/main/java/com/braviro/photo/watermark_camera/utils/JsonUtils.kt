package com.braviro.photo.watermark_camera.utils

/** JsonCodec, also reached as JsonUtils, and its extension forms. */
typealias JsonUtils = JsonCodec

fun Any?.toJson(): String = JsonCodec.toJson(this)

fun <T> String?.fromJsonOrNull(type: Class<T>): T? = JsonCodec.fromJson(this, type)
