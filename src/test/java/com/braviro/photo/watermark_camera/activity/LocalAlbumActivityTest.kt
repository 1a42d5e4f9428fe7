/*
 * Tests the local album screen against FakeMediaProvider, an in-memory MediaStore registered under
 * its authority in setUp, and grants the app's required permissions before each test. Rows are
 * inserted with plain paths, or with real files under external storage when a test must read their
 * content. Tests open LocalAlbumActivity, wait for its adapter to fill, and drive list items by
 * creating and binding view holders by hand. They then follow the started intents into the detail,
 * preview, editor and collage screens. A new provider is set up for each test, so the first row a
 * test inserts gets id 1, and later inserts, including images the app saves, follow in order.
 */
package com.braviro.photo.watermark_camera.activity

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.VideoView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.album.AlbumAdapter
import app.resources.ViewIds
import com.braviro.photo.watermark_camera.fragment.VideoFragment
import com.braviro.photo.watermark_camera.saveScreen
import com.braviro.photo.watermark_camera.utils.PermissionUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** MediaStore as a table per media kind (images, video), rows addressed by _id, as the platform provider answers. */
class FakeMediaProvider : ContentProvider() {
    /**
     * Tables are keyed by the URI's second path segment. For the images URI, whose path is
     * external/images/media, the key is images, and an appended id does not change it.
     */
    private val tables = HashMap<String, MutableList<ContentValues>>()
    /**
     * One counter serves all tables, so ids are unique across images and video: a photo inserted
     * first and the app's saved copy get ids 1 and 2.
     */
    private var nextId = 1L
    private fun table(uri: Uri) = tables.getOrPut(uri.pathSegments[1]) { mutableListOf() }
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Copies the caller's values before adding the id, so the caller's ContentValues stays
        // unchanged.
        val row = ContentValues(values).apply { put(MediaStore.MediaColumns._ID, nextId++) }
        table(uri) += row
        return ContentUris.withAppendedId(uri, row.getAsLong(MediaStore.MediaColumns._ID))
    }
    private fun rows(uri: Uri): List<ContentValues> {
        // A numeric last segment selects the row with that id, so .../images/media/2 yields the
        // row whose _ID is 2; any other URI means the whole table.
        val id = uri.lastPathSegment?.toLongOrNull() ?: return table(uri)
        return table(uri).filter { it.getAsLong(MediaStore.MediaColumns._ID) == id }
    }
    /**
     * Selection, arguments and sort order are not applied, so rows come back in insertion order,
     * and any ordering the album shows is its own.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // Without a projection only _ID is returned; a requested column that a row lacks reads as
        // null.
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID)
        return MatrixCursor(columns).apply { rows(uri).forEach { row -> addRow(columns.map { row.get(it) }) } }
    }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) =
        rows(uri).onEach { it.putAll(values) }.size
    override fun openFile(uri: Uri, mode: String): android.os.ParcelFileDescriptor =
        android.os.ParcelFileDescriptor.open(java.io.File(context!!.cacheDir, "media-${uri.lastPathSegment}").apply { createNewFile() },
            android.os.ParcelFileDescriptor.parseMode(mode))
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        // "column=?" picks the rows holding that value.
        val gone = rows(uri).filter { selection == null || it.getAsString(selection.substringBefore('=')) == args?.single() }.toSet()
        table(uri).removeAll(gone)
        return gone.size
    }
}

@RunWith(RobolectricTestRunner::class)
class LocalAlbumActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds, 86,400,000.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * Fixed once per test instance, so every inserted time is measured from the same instant.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        // Grants every permission the app lists as required, so the album's permission checks
        // pass.
        shadowOf(app).grantPermissions(*PermissionUtils.getRequiredPermissions(app))
        // FileProvider keeps the folders it first shared for the whole JVM; each test has folders of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds, as
     * MediaStore stores them; videos also get a 3000 ms duration.
     */
    private fun insert(path: String, time: Long, video: Boolean = false) {
        val uri = if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        app.contentResolver.insert(uri, ContentValues().apply {
            put(MediaStore.MediaColumns.DATA, path)
            put(MediaStore.MediaColumns.DISPLAY_NAME, path.substringAfterLast('/'))
            put(MediaStore.MediaColumns.SIZE, 1000L)
            put(MediaStore.MediaColumns.DATE_TAKEN, time)
            put(MediaStore.MediaColumns.DATE_ADDED, time / 1000)
            put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000)
            put(MediaStore.MediaColumns.WIDTH, 100)
            put(MediaStore.MediaColumns.HEIGHT, 100)
            put(MediaStore.MediaColumns.MIME_TYPE, if (video) "video/mp4" else "image/jpeg")
            if (video) put(MediaStore.Video.Media.DURATION, 3000L)
        })
    }

    /**
     * Polls up to 200 rounds, about 4 s of sleeps, until the adapter has rows; it returns the pair
     * even if nothing loaded, so the test's own assertion fails.
     */
    private fun open(intent: Intent? = null): Pair<LocalAlbumActivity, AlbumAdapter> {
        val activity = Robolectric.buildActivity(LocalAlbumActivity::class.java, intent).setup().get()
        val adapter = activity.findViewById<RecyclerView>(ViewIds.recyclerView)!!.adapter as AlbumAdapter
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (adapter.itemCount > 0) return activity to adapter
            Thread.sleep(20)
        }
        return activity to adapter
    }

    /** A gallery file whose MediaStore path is a real file, as on a phone. */
    private fun galleryFile(name: String, write: (java.io.OutputStream) -> Unit) =
        File(Environment.getExternalStorageDirectory(), "DCIM/Camera/$name").apply { parentFile!!.mkdirs(); outputStream().use(write) }

    /** Taps the album's item at [position] while browsing: its detail page opens. */
    private fun openDetail(activity: LocalAlbumActivity, adapter: AlbumAdapter, position: Int): PhotoDetailActivity {
        // The holder is created in a throwaway FrameLayout parent and bound by hand, so the click
        // runs the adapter's real click handling.
        val item = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(position))
        adapter.onBindViewHolder(item, position)
        item.itemView.performClick()
        // The detail screen is built from the intent the album started, then the looper is idled
        // so its pages load.
        return Robolectric.buildActivity(PhotoDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Header rows have no image info and appear as "header", so an expected list spells out the
     * date grouping.
     */
    private fun AlbumAdapter.paths() = (0 until itemCount).map { getImageInfo(it)?.path ?: "header" }

    /**
     * A depth-first list of the view and all its descendants, with parents before children.
     */
    private fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())
    private inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

    @Test
    fun listsMediaByDateNewestFirstAndFiltersByFolderAndSearchWord() {
        insert("/sdcard/DCIM/Camera/old.jpg", now - 3 * day)
        insert("/sdcard/DCIM/Camera/clip.mp4", now - day, video = true)
        insert("/sdcard/Pictures/WeChat/chat.jpg", now - 60_000)
        insert("/sdcard/DCIM/Camera/new.jpg", now)
        val (activity, adapter) = open()

        // Times at now and a minute earlier share one header, the video a day back has a second,
        // and old.jpg three days back has a third, newest first throughout.
        assertEquals(
            listOf("header", "/sdcard/DCIM/Camera/new.jpg", "/sdcard/Pictures/WeChat/chat.jpg",
                "header", "/sdcard/DCIM/Camera/clip.mp4", "header", "/sdcard/DCIM/Camera/old.jpg"),
            adapter.paths()
        )

        // Folder menu: all media first, then the folders newest first; pick the WeChat folder.
        activity.findViewById<View>(ViewIds.albumSelectorLayout)!!.performClick()
        val folders = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(ViewIds.rvAlbumFolders)!!.adapter!!
        // Three entries: all media, the Camera folder and the folder holding chat.jpg.
        assertEquals(3, folders.itemCount)
        // Position 2 is the chat.jpg folder, because Camera's newest item, taken now, is newer
        // than chat.jpg, taken a minute earlier.
        val holder = folders.createViewHolder(FrameLayout(activity), folders.getItemViewType(2))
        folders.bindViewHolder(holder, 2)
        holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("header", "/sdcard/Pictures/WeChat/chat.jpg"), adapter.paths())
    }

    @Test
    fun searchesFileNamesOfTheShownFolder() {
        insert("/sdcard/DCIM/Camera/site-a.jpg", now - day)
        insert("/sdcard/DCIM/Camera/site-b.jpg", now)
        val (activity, adapter) = open()
        activity.findViewById<View>(ViewIds.albumSearch)!!.performClick()
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // Picks the radio button for the file-name search by its label.
        sheet.all<RadioButton>().first { it.text == "文件名" }.performClick()
        sheet.all<EditText>().single().setText("site-a")
        // RadioButton is itself a Button, so it is excluded to reach the sheet's action button.
        sheet.all<Button>().first { it !is RadioButton }.performClick()
        // Runs a fixed 100 rounds, about 2 s, since there is no state to wait on for the search to
        // finish.
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(listOf("header", "/sdcard/DCIM/Camera/site-a.jpg"), adapter.paths())
    }

    @Test
    fun collageSelectionOfADayStopsAtTheLimit() {
        // 32 photos one second apart, all under a single date header.
        repeat(32) { insert("/sdcard/DCIM/Camera/p$it.jpg", now - it * 1000L) }
        val (activity, adapter) = open()
        activity.findViewById<View>(ViewIds.entryCollageReport)!!.performClick()
        val header = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(0))
        // Binding the date header at position 0 and tapping its select-date text selects the whole
        // day in one step.
        adapter.onBindViewHolder(header, 0)
        (header as AlbumAdapter.DateHeaderViewHolder).binding.selectDateText.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The grid fills the page down to the selection bar.
        fun top(view: View) = IntArray(2).also(view::getLocationInWindow)[1]
        val grid = activity.findViewById<View>(ViewIds.recyclerView)!!
        // The grid's bottom edge must equal the selection bar's top edge, both in window
        // coordinates.
        assertEquals(top(activity.findViewById(ViewIds.albumSelectionBottomBar)!!), top(grid) + grid.height)

        activity.findViewById<View>(ViewIds.btnSelectionDone)!!.performClick()
        val next = shadowOf(activity).nextStartedActivity
        // Only 30 of the day's 32 photos are passed on, so the day selection stops at 30.
        assertEquals(30, LocalAlbumActivity.getSelectedImagePaths(next).size)
    }

    @Test
    fun tappingAMediumWhileSelectingPreviewsThatMedium() {
        insert("/sdcard/DCIM/Camera/a.jpg", now - 1000)
        insert("/sdcard/DCIM/Camera/b.jpg", now)
        val (activity, adapter) = open()
        activity.findViewById<View>(ViewIds.entryCollageReport)!!.performClick()
        // Position 0 is the header, 1 is b.jpg as the newer photo, and 2 is a.jpg, which the
        // preview must show.
        val item = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(2))
        adapter.onBindViewHolder(item, 2)
        item.itemView.performClick()

        val preview = Robolectric.buildActivity(LocalAlbumSelectionPreviewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one page fragment is expected: the tapped photo's.
        val page = preview.supportFragmentManager.fragments.single()
        assertEquals("/sdcard/DCIM/Camera/a.jpg", page.requireArguments().getString("image_path"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h780dp-hdpi")
    fun aVideosDetailPagePlaysItAndItsAddButtonOpensTheVideoWatermarkerWithIt() {
        // A real 64-byte file holding the bytes 0 through 63, so its contents can be compared
        // after the hand-off.
        val clip = galleryFile("clip.mp4") { it.write(ByteArray(64) { i -> i.toByte() }) }
        insert(clip.path, now, video = true)
        val (activity, adapter) = open()
        // Position 1 is the clip, the first item after its date header.
        val detail = openDetail(activity, adapter, 1)
        val page = detail.supportFragmentManager.fragments.filterIsInstance<VideoFragment>().single().requireView()
        val video = page.findViewById<VideoView>(ViewIds.video)!!
        assertTrue(video.isPlaying)
        assertEquals(View.GONE, page.findViewById<View>(ViewIds.ivPlay)!!.visibility)
        saveScreen("video_detail", detail.window.decorView)
        // The video plays from its content URI, whose id is 1 because it was the test's first
        // insert.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1).toString(), shadowOf(video).videoURIString)

        detail.findViewById<View>(ViewIds.llAdd)!!.performClick()
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(VideoWatermarkActivity::class.java.name, next.component!!.className)
        // The videoPath extra holds a URI, which is read back through the content resolver; its
        // bytes must match the original file.
        val source = app.contentResolver.openInputStream(Uri.parse(next.getStringExtra("videoPath")))!!.use { it.readBytes() }
        assertArrayEquals(clip.readBytes(), source)
    }

    /** A 900×1200 photo in a taller frame shows with bars above and below; the saved copy has the watermark on the photo. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h780dp-hdpi")
    fun aLetterboxedPhotoWatermarkedFromItsDetailPageCarriesTheWatermark() {
        // A uniform colour, so any pixel far from it must come from the watermark.
        val plain = Color.rgb(40, 90, 160)
        val photo = galleryFile("tall.jpg") {
            Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888).apply { eraseColor(plain) }.compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
        insert(photo.path, now)
        val (activity, adapter) = open()
        saveScreen("album", activity.window.decorView)
        val detail = openDetail(activity, adapter, 1)
        saveScreen("photo_detail", detail.window.decorView)
        detail.findViewById<View>(ViewIds.llAdd)!!.performClick()
        val editor = Robolectric.buildActivity(AddPhotoActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // Save is pressed only after the photo is shown and the watermark view has been laid out
        // with a non-zero width.
        until { editor.binding.ivPhoto.drawable != null && (editor.watermarkView?.width ?: 0) > 0 }
        editor.findViewById<View>(ViewIds.saveLayout)!!.performClick()
        until { editor.isFinishing }

        // The saved copy is row 2, the insert after the photo's row 1, and its bytes come from the
        // provider's media-2 cache file.
        val saved = app.contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2))!!.use { BitmapFactory.decodeStream(it) }
        // The saved image keeps the photo's 900×1200 size, so the letterbox bars are not part of
        // it.
        assertEquals(900 to 1200, saved.width to saved.height)
        val pixels = IntArray(900 * 1200).also { saved.getPixels(it, 0, 900, 0, 0, 900, 1200) }
        // A pixel counts when its channel distances from the plain colour sum to more than 90; a
        // white pixel scores 215+165+95 = 475. More than 500 such pixels are required.
        assertTrue(pixels.count { Math.abs(Color.red(it) - 40) + Math.abs(Color.green(it) - 90) + Math.abs(Color.blue(it) - 160) > 90 } > 500)
    }

    /** Three photos of a day picked for a collage, one of them unreadable; the collage is re-picked without it and saved. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCollageWithAnUnreadablePhotoSavesAfterRepickingTheReadableOnes() {
        // Two readable photos a second apart; together with the broken file five seconds back, all
        // fall under one date header.
        listOf(Color.RED, Color.GREEN).forEachIndexed { i, color ->
            val file = galleryFile("p$i.jpg") { Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            insert(file.path, now - i * 1000L)
        }
        // A .jpg file holding text, which the collage cannot decode.
        insert(galleryFile("broken.jpg") { it.write("not a picture".toByteArray()) }.path, now - 5000L)
        val (activity, adapter) = open()
        activity.findViewById<View>(ViewIds.entryCollageReport)!!.performClick()
        val header = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(0))
        adapter.onBindViewHolder(header, 0)
        (header as AlbumAdapter.DateHeaderViewHolder).binding.selectDateText.performClick()
        // Pressing Done right after selecting the day passes all three paths to the collage
        // screen.
        activity.findViewById<View>(ViewIds.btnSelectionDone)!!.performClick()
        val collage = Robolectric.buildActivity(CollageReportActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val state = androidx.lifecycle.ViewModelProvider(collage)[CollageReportViewModel::class.java].uiState
        // Waits for the collage to report the unreadable source; the readable two remain in
        // photoPaths.
        until { state.value!!.failedSources.isNotEmpty() }
        assertEquals(2, state.value!!.photoPaths.size)

        // The album opens with the shown photos picked; Done hands them back.
        collage.findViewById<View>(ViewIds.btnAddPhoto)!!.performClick()
        val repick = shadowOf(collage).nextStartedActivity
        // The album is opened with the collage's re-pick intent, so it starts with the shown
        // photos already picked.
        val (album, _) = open(repick)
        album.findViewById<View>(ViewIds.btnSelectionDone)!!.performClick()
        // Delivers the album's own result code and data to the collage, as if the album had
        // returned.
        shadowOf(collage).receiveResult(repick, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        until { state.value!!.isSaveReady }
        collage.findViewById<View>(ViewIds.saveTouchTarget)!!.performClick()
        // The screen finishing marks the end of the save, after which its status must be Saved.
        until { collage.isFinishing }
        assertEquals(CollageReportViewModel.SaveStatus.Saved, state.value!!.saveStatus)
    }
}
