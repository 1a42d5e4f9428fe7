/*
 * Bound function reference that passes an item view to the fragment's startOptionOrderDrag and
 * returns its Boolean result, with the fragment as receiver.
 */
package com.braviro.photo.watermark_camera.fragment

import kotlin.jvm.internal.FunctionReferenceImpl
import watermark.WatermarkItemView

private class StartOptionOrderDragReference(fragment: WatermarkSettingDialogFragment) : (Any?) -> Any,
    FunctionReferenceImpl(
        1,
        fragment,
        WatermarkSettingDialogFragment::class.java,
        "startOptionOrderDrag",
        "startOptionOrderDrag(Lcom/braviro/photo/watermark_camera/view/watermark/item/base/BaseWatermarkItemView;)Z",
        0
    ) {
    override fun invoke(p1: Any?): Any {
        // Any argument that is not a WatermarkItemView makes this cast throw ClassCastException.
        return invoke(p1 as WatermarkItemView)
    }

    fun invoke(p1: WatermarkItemView): Boolean = (receiver as WatermarkSettingDialogFragment).startOptionOrderDrag(p1)

}
