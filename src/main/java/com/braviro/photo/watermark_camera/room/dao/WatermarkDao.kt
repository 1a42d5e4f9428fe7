package com.braviro.photo.watermark_camera.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.braviro.photo.watermark_camera.room.entity.WatermarkEntity

/**
 * Blocking calls: callers run them on an IO dispatcher, Room refuses the main thread.
 */
@Dao
interface WatermarkDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: WatermarkEntity)

    @Query("SELECT * FROM watermark_data WHERE photoPath = ?")
    fun getByKey(key: String): WatermarkEntity?

    @Query("DELETE FROM watermark_data WHERE photoPath = ?")
    fun deleteByKey(key: String)

    @Query("SELECT * FROM watermark_data")
    fun getAll(): List<WatermarkEntity>
}
