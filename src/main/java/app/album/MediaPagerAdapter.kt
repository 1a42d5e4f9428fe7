package app.album

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.braviro.photo.watermark_camera.fragment.ImageFragment
import com.braviro.photo.watermark_camera.fragment.VideoFragment
import com.braviro.photo.watermark_camera.model.ImageInfo

/**
 * One page per mediaList entry. Video entries get VideoFragment, playing on open only when
 * autoPlayVideo is set (false by default).
 */
class MediaPagerAdapter(
    activity: FragmentActivity,
    private val mediaList: List<ImageInfo>,
    private val autoPlayVideo: Boolean = false
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = mediaList.size

    override fun createFragment(position: Int): Fragment {
        val imageInfo = mediaList[position]
        return if (imageInfo.isVideo) {
            VideoFragment().newInstance(imageInfo).apply { autoPlay = autoPlayVideo }
        } else {
            ImageFragment().newInstance(imageInfo)
        }
    }
}
