package app.album

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.braviro.photo.watermark_camera.fragment.ImageFragment
import com.braviro.photo.watermark_camera.fragment.VideoFragment
import com.braviro.photo.watermark_camera.model.ImageInfo

/**
 * One page per imageList entry. Video entries get VideoFragment with videoEnabled, which defaults
 * to false.
 */
class MediaPagerAdapter(
    activity: FragmentActivity,
    private val imageList: List<ImageInfo>,
    private val videoEnabled: Boolean = false
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = imageList.size

    override fun createFragment(position: Int): Fragment {
        val imageInfo = imageList[position]
        return if (imageInfo.isVideo) {
            VideoFragment().newInstance(imageInfo, videoEnabled)
        } else {
            ImageFragment().newInstance(imageInfo)
        }
    }
}
