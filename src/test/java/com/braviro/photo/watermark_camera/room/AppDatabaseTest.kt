/*
 * Exercises the Room watermark archive through its DAO and through raw SQL. The first test stores
 * rows keyed by photo path and shows that a second insert on the same key replaces the row. It
 * then searches the text through the covering index and deletes by key. The second test writes a
 * version 1 file by hand and opens it with MIGRATION_1_2, to show that old rows survive with a
 * null search text.
 */
package com.braviro.photo.watermark_camera.room

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.sqlite.db.SimpleSQLiteQuery
import com.braviro.photo.watermark_camera.room.entity.WatermarkEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    // Room refuses the main thread; the app calls the DAO from IO coroutines.
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun archiveStoresFindsReplacesDeletesAndSearches() {
        val dao = AppDatabase.getInstance(context).watermarkDao()
        io {
            // The four arguments are photo path, JSON, search text and template key, as the later
            // reads of json, searchTemplate and the text search show.
            dao.insert(WatermarkEntity("/dcim/a.jpg", "{\"watermarkKey\":\"time\"}", "site a\nalice", "time"))
            // The key may be a content URI as well as a file path.
            dao.insert(WatermarkEntity("content://media/external/images/media/7", "{\"watermarkKey\":\"sign\"}", "site b\nbob", "sign"))
        }
        assertEquals("{\"watermarkKey\":\"time\"}", io { dao.getByKey("/dcim/a.jpg") }?.json)
        assertEquals("sign", io { dao.getByKey("content://media/external/images/media/7") }?.searchTemplate)

        // Same key as the first insert: the row is replaced, not added, so json shows the new
        // value and the count stays at 2.
        io { dao.insert(WatermarkEntity("/dcim/a.jpg", "{\"watermarkKey\":\"coord\"}", "site c\ncarol", "coord")) }
        assertEquals("{\"watermarkKey\":\"coord\"}", io { dao.getByKey("/dcim/a.jpg") }?.json)
        assertEquals(2, io { dao.getAll() }.size)

        // The archive search of PhotoWatermarkArchive: text through the covering index.
        val db = AppDatabase.getInstance(context).openHelper.readableDatabase
        // INDEXED BY makes SQLite fail the statement if watermark_search_cover is missing or
        // cannot be used, so this also checks the index exists. instr(...) > 0 matches any row
        // whose search text contains the argument.
        val query = SimpleSQLiteQuery(
            "SELECT photoPath FROM watermark_data INDEXED BY watermark_search_cover WHERE instr(searchText, ?) > 0",
            arrayOf("bob"),
        )
        // Reads column 0 of each row into a list; use closes the cursor even if reading throws.
        val found = io { db.query(query).use { c -> buildList { while (c.moveToNext()) add(c.getString(0)) } } }
        assertEquals(listOf("content://media/external/images/media/7"), found)

        // After deleting one key, only the content URI row remains in getByKey and getAll.
        io { dao.deleteByKey("/dcim/a.jpg") }
        assertNull(io { dao.getByKey("/dcim/a.jpg") })
        assertEquals(listOf("content://media/external/images/media/7"), io { dao.getAll() }.map { it.photoPath })
    }

    @Test
    fun versionOneArchiveKeepsItsRowsAndGainsSearchColumns() {
        // A version 1 archive: no search columns, no index.
        val name = "archive-v1.db"
        // The platform SQLiteDatabase writes the old schema directly, with only the photoPath and
        // json columns, and sets the file's version to 1 so Room runs MIGRATION_1_2 on open.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name).apply { parentFile?.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE watermark_data (photoPath TEXT NOT NULL, json TEXT, PRIMARY KEY(photoPath))")
            db.execSQL("INSERT INTO watermark_data VALUES ('/dcim/old.jpg', '{}')")
            db.version = 1
        }
        // A separate builder on its own file name rather than getInstance, so the migration is
        // added explicitly and this database is closed at the end.
        val database = Room.databaseBuilder(context, AppDatabase::class.java, name)
            .addMigrations(AppDatabase.MIGRATION_1_2)
            .build()
        // The first DAO call opens the database, so the migration runs here.
        val old = io { database.watermarkDao().getByKey("/dcim/old.jpg") }
        assertEquals("{}", old?.json)
        // Rows from version 1 come out with a null searchText after the migration.
        assertNull(old?.searchText)
        database.close()
    }
}
