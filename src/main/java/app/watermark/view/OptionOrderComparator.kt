/*
 * Sorts watermark items by where their optionId appears in optionIds; ids that are not in the list
 * go after all listed ones.
 */
package app.watermark.view

import com.braviro.photo.watermark_camera.model.watermark.WatermarkItemInfo

class OptionOrderComparator(
    private val optionIds: List<String>,
) : Comparator<WatermarkItemInfo> {
    override fun compare(o1: WatermarkItemInfo, o2: WatermarkItemInfo): Int {
        // indexOf returns -1 when the id is absent, which becomes Int.MAX_VALUE, so two unlisted
        // items compare as equal.
        val index1 = optionIds.indexOf(o1.optionId).takeIf { it >= 0 } ?: Int.MAX_VALUE
        val index2 = optionIds.indexOf(o2.optionId).takeIf { it >= 0 } ?: Int.MAX_VALUE
        return compareValues(index1, index2)
    }
}
