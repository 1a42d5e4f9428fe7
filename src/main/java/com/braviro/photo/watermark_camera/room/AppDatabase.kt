/*
 * Opens one process-wide Room database at schema version 2 holding the watermark_data table,
 * upgrades version 1 files through MIGRATION_1_2, and hands out WatermarkDao for every read and
 * write.
 */
package com.braviro.photo.watermark_camera.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.braviro.photo.watermark_camera.room.dao.WatermarkDao
import com.braviro.photo.watermark_camera.room.entity.WatermarkEntity

@Database(entities = [WatermarkEntity::class], version = 2, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun watermarkDao(): WatermarkDao

    companion object {
        private const val DATABASE_NAME = "watermark_database"

        // Version 1 had only photoPath and json; the search columns are filled later by
        // PhotoWatermarkArchive for rows whose searchText is NULL.
        internal val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Both columns are added without defaults, so existing rows hold NULL in them.
                db.execSQL("ALTER TABLE `watermark_data` ADD COLUMN `searchText` TEXT")
                db.execSQL("ALTER TABLE `watermark_data` ADD COLUMN `searchTemplate` TEXT")
                // Name and column order match the index declared on WatermarkEntity; Room checks
                // the schema after migrating, and a mismatch fails the open.
                db.execSQL("CREATE INDEX IF NOT EXISTS `watermark_search_cover` ON `watermark_data` (`searchText`, `searchTemplate`, `photoPath`)")
            }
        }

        /**
         * Volatile so a thread that reads a non-null instance outside the lock sees a fully built
         * database.
         */
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases.
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DATABASE_NAME)
                    .addMigrations(MIGRATION_1_2)
                    .build()
                    .also { instance = it }
            }
    }
}
