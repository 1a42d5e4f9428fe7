package com.braviro.photo.watermark_camera.viewmodel

import com.braviro.photo.watermark_camera.utils.WatermarkTextStyle
import com.google.gson.reflect.TypeToken

/** 水印样式映射的 Gson TypeToken。 */
private class WatermarkStyleMapToken : TypeToken<Map<String, WatermarkTextStyle>>()
