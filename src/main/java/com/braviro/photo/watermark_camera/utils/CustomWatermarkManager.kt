package com.braviro.photo.watermark_camera.utils

import com.braviro.photo.watermark_camera.model.watermark.CustomWatermarkItem
import com.google.gson.reflect.TypeToken
import java.util.UUID

/**
 * Custom rows of each template, kept in MMKV as a JSON list under customWatermarks_<template key>.
 * A null key has no rows and stores nothing.
 */
object CustomWatermarkManager {
    private val listType = object : TypeToken<List<CustomWatermarkItem>>() {}.type

    private fun storageKey(key: String) = "customWatermarks_$key"

    @Synchronized
    fun getItems(key: String?): List<CustomWatermarkItem> {
        if (key == null) return emptyList()
        return JsonCodec.fromJsonType<List<CustomWatermarkItem>>(MmkvStore.mmkv.decodeString(storageKey(key), null), listType)
            .orEmpty()
    }

    fun itemsFor(key: String?): List<CustomWatermarkItem> = getItems(key)

    fun getCustomWatermarks(key: String?): List<CustomWatermarkItem> = getItems(key)

    fun loadCustomWatermarks(key: String?): List<CustomWatermarkItem> = getItems(key)

    @Synchronized
    private fun save(key: String?, items: List<CustomWatermarkItem>) {
        if (key == null) return
        MmkvStore.mmkv.encode(storageKey(key), JsonCodec.toJson(items))
    }

    @Synchronized
    fun addItem(key: String?, item: CustomWatermarkItem) = save(key, getItems(key) + item)

    /** Replaces the stored row with the item's id; an unknown id changes nothing. */
    @Synchronized
    fun updateItem(key: String?, item: CustomWatermarkItem) =
        save(key, getItems(key).map { if (it.id == item.id) item else it })

    /** Replaces the stored row that has the original's id with the edited item. */
    @Synchronized
    fun replaceItem(key: String?, original: CustomWatermarkItem, updated: CustomWatermarkItem) =
        save(key, getItems(key).map { if (it.id == original.id) updated else it })

    @Synchronized
    fun deleteItem(key: String?, id: String) = save(key, getItems(key).filterNot { it.id == id })

    fun generateId(): String = UUID.randomUUID().toString()
}
