/*
 * Holds the optional parts of one address as nullable strings, each defaulting to null, so callers
 * fill in only the parts they have.
 */
package com.braviro.photo.watermark_camera.utils

data class AddressParts(
    val line: String? = null,
    val premise: String? = null, // 楼宇名称
    val number: String? = null, // 门牌号
    val street: String? = null, // 街道
    val district: String? = null, // 区/街道
    val city: String? = null, // 城市（含直辖市）
    val region: String? = null, // 省/州
    val country: String? = null, // 国家
    val featureName: String? = null, // 精确位置名称
    val postalCode: String? = null, // 邮编
    val countryCode: String? = null
)
