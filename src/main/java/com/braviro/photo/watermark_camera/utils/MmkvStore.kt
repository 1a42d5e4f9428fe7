package com.braviro.photo.watermark_camera.utils

import android.content.Context
import com.tencent.mmkv.MMKV

/** Also reached as KeyValueStore, MmkvConfig and AppStorage. */
typealias KeyValueStore = MmkvStore
typealias MmkvConfig = MmkvStore
typealias AppStorage = MmkvStore

object MmkvStore {
    private var mmkvInstance: MMKV? = null

    val instance: MmkvStore @JvmName("instanceValue") get() = this

    fun instance(): MMKV = mmkv
    fun getInstance(): MMKV = mmkv
    fun getMmkv(): MMKV = mmkv
    fun defaultMmkv(): MMKV = mmkv

    val mmkv: MMKV
        @JvmName("mmkvValue") get() {
            // Created lazily under a double check. MMKV.initialize must run before the first
            // access.
            if (mmkvInstance == null) {
                synchronized(this) {
                    if (mmkvInstance == null) {
                        mmkvInstance = MMKV.mmkvWithID(
                            "global",
                            MMKV.SINGLE_PROCESS_MODE,
                            "watermarkCamera"
                        )
                    }
                }
            }
            return mmkvInstance!!
        }

    fun initialize(context: Context) {
        val mmkvDir = context.getDir("mmkv", Context.MODE_PRIVATE)
        MMKV.initialize(mmkvDir.toString())
        // The store opens again under the folder just set (a new app process under tests gets a new folder).
        mmkvInstance = null
        // Runs after MMKV.initialize because the migration reads through mmkv.
        migrateLogoCatalog()
    }

    /**
     * Migrates the stored logo index when the saved catalog version is older than version 3.
     */
    private fun migrateLogoCatalog() {
        // A missing version reads as 1, so stores without the key are migrated too.
        val storedVersion = mmkv.decodeInt("officialLogoCatalogVersion", 1)
        if (storedVersion >= 3) return

        val storedIndex = mmkv.decodeInt("logoIndex", 0)
        mmkv.encode(
            "logoIndex",
            OrientationMapper.normalizeOrientation(storedIndex, storedVersion)
        )
        mmkv.encode(
            "officialLogoCatalogVersion",
            3
        )
    }
}
