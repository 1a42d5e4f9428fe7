/*
 * Feeds a ViewPager2 five category pages. createFragment maps positions 0 to 3 to four list
 * fragments and sends any other position to the work list, so getItemCount and the when branches
 * must change together. Each fragment subclass only supplies getList from one Config list.
 */
package app.album

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.braviro.photo.watermark_camera.fragment.WatermarkListFragment
import com.braviro.photo.watermark_camera.model.WatermarkListItemInfo
import com.braviro.photo.watermark_camera.utils.Config

/**
 * 水印列表的分类页：全部、打卡、品牌图、通用、工作，各页一个 Config 列表。
 */
class WatermarkPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 5

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> WatermarkAllListFragment()
        1 -> WatermarkAttendanceListFragment()
        2 -> WatermarkBrandListFragment()
        3 -> WatermarkCommonListFragment()
        else -> WatermarkWorkListFragment()
    }
}

/**
 * Each page is its own no-argument subclass, which the fragment framework can re-create on restore
 * without needing arguments.
 */
class WatermarkAllListFragment : WatermarkListFragment() {
    override fun getList(): List<WatermarkListItemInfo> = Config.allWatermarkItems
}

class WatermarkAttendanceListFragment : WatermarkListFragment() {
    override fun getList(): List<WatermarkListItemInfo> = Config.attendanceWatermarkItems
}

class WatermarkBrandListFragment : WatermarkListFragment() {
    override fun getList(): List<WatermarkListItemInfo> = Config.brandWatermarkItems
}

class WatermarkCommonListFragment : WatermarkListFragment() {
    override fun getList(): List<WatermarkListItemInfo> = Config.commonWatermarkItems
}

class WatermarkWorkListFragment : WatermarkListFragment() {
    override fun getList(): List<WatermarkListItemInfo> = Config.workWatermarkItems
}
