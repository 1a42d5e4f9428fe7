/*
 * Checks that the album adapter, given media with groupByDate on, puts a header row before each
 * day's items. It also checks that a header bound in selection mode shows the cancel-all text and
 * reports that day's items. Each test photo's time is now moved back by whole days, so items with
 * the same daysAgo share a header.
 */
package app.album

import android.view.View
import android.widget.FrameLayout
import app.resources.StringRes
import com.braviro.photo.watermark_camera.model.ImageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlbumAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun photo(id: Long, daysAgo: Int, video: Boolean = false): ImageInfo {
        val time = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -daysAgo) }.timeInMillis
        return ImageInfo(id, "/sdcard/DCIM/$id.jpg", "$id.jpg", 1L, time, 100, 100, video)
    }

    @Test
    fun groupsPhotosUnderDateHeadersAndReportsADaysSelection() {
        val reported = mutableListOf<List<ImageInfo>>()
        // Only the third callback is recorded; it receives the list that a header click reports.
        val adapter = AlbumAdapter({}, {}, { reported += it })
        val today = listOf(photo(1, 0), photo(2, 0, video = true))
        val older = photo(3, 5)
        adapter.setItems(today + older, groupByDate = true)

        // header, 2 media, header, 1 media
        assertEquals(5, adapter.itemCount)
        assertTrue(adapter.isDateHeader(0))
        assertTrue(adapter.isDateHeader(3))
        assertFalse(adapter.isDateHeader(1))
        // Position 2 is a media row of today's group, so its title is the one for today.
        assertEquals("今天", adapter.getDateTitle(2))
        // Position 3 is the older day's header, so its items are just the photo from five days
        // back.
        assertEquals(listOf(older), adapter.getItemsOfDate(3))

        adapter.setSelection(true, listOf(today[0]))
        val header = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(0))
        adapter.onBindViewHolder(header, 0)
        val button = (header as AlbumAdapter.DateHeaderViewHolder).binding.selectDateText
        assertEquals(View.VISIBLE, button.visibility)
        // The only selectable photo of the day is selected; the video never counts.
        assertEquals(context.getString(StringRes.album_selection_cancel_all), button.text.toString())
        button.performClick()
        // The report holds the whole day, video included, even though the video was not counted
        // when choosing the header text.
        assertEquals(listOf(today), reported)
    }
}
