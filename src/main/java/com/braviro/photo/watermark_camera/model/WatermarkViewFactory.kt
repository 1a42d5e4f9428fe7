/*
 * Turns a watermark key string into a newly built watermark view tied to the given context, or
 * null when no branch recognizes the key. Keys accepted by IndustryTemplateCatalog are tested
 * first and all share IndustryWatermarkView. Each remaining branch compares the key with one
 * WatermarkKeyConfig value and builds its own view class. Every view receives the same key that
 * selected it. A fresh instance is made on each call, so nothing is cached or shared between
 * callers.
 */
package com.braviro.photo.watermark_camera.model

import android.content.Context

import com.braviro.photo.watermark_camera.model.watermark.IndustryTemplateCatalog

import app.watermark.view.AddressWatermarkView
import app.watermark.view.BadgeWatermarkView
import app.watermark.view.BlueWatermarkView
import app.watermark.view.BrandAndDateView
import app.watermark.view.CalendarWatermarkView
import app.watermark.view.CenteredWatermarkView
import app.watermark.view.CompactWatermarkView
import app.watermark.view.CornerTagWatermarkView
import app.watermark.view.DateLocationWatermarkView
import app.watermark.view.DateWeatherWatermarkView
import app.watermark.view.DetailedWatermarkView
import app.watermark.view.DigitalClockWatermarkView
import app.watermark.view.FlowWatermarkView
import app.watermark.view.IndustryWatermarkView
import app.watermark.view.LogoWatermarkView
import app.watermark.view.NewYearWatermarkView
import app.watermark.view.PhotoInfoWatermarkView
import app.watermark.view.ProjectWatermarkView
import app.watermark.view.ProjectWatermarkView2
import app.watermark.view.StandardWatermarkView
import app.watermark.view.TextWatermarkView
import app.watermark.view.TitleWatermarkView
import app.watermark.view.TitleWatermarkView2
import app.watermark.view.TitleWatermarkView3
import app.watermark.view.WatermarkDateTimeView
import app.watermark.view.WatermarkDefaultView
import app.watermark.view.WatermarkDefaultView2
import app.watermark.view.WatermarkFlowView
import app.watermark.view.WatermarkFlowView2
import app.watermark.view.WatermarkGreenSignView
import app.watermark.view.WatermarkInfoListView
import app.watermark.view.WatermarkInfoView
import app.watermark.view.WatermarkInfoView2
import app.watermark.view.WatermarkInfoView3
import app.watermark.view.WatermarkView2
import app.watermark.view.WatermarkYellowSignView

/**
 * Holds no state, so concurrent or repeated calls cannot affect one another beyond the views they
 * create.
 */
object WatermarkViewFactory {
    /**
     * Returns a new view for a recognized key; callers must handle null, because any key that
     * matches no branch falls through to the final else.
     */
    fun getWatermarkView(key: String?, context: Context): WatermarkView2? {
        // The when takes the first branch whose condition is true, so the order of the checks
        // decides which view wins when more than one could match.
        return when {
            // Because this check comes first, a key accepted by the industry catalog gets
            // IndustryWatermarkView even if it also equals one of the constants below. The key!!
            // throws a NullPointerException if the catalog accepts a null key.
            IndustryTemplateCatalog.contains(key) -> IndustryWatermarkView(context, key!!)
            // From here on, each branch is a plain string equality test, so a key must match a
            // constant exactly, including case.
            key == WatermarkKeyConfig.timeLocation -> AddressWatermarkView(context, key)
            key == WatermarkKeyConfig.jy_time_address -> FlowWatermarkView(context, key)
            key == WatermarkKeyConfig.digitalClock -> DigitalClockWatermarkView(context, key)
            key == WatermarkKeyConfig.timeLocationCenter -> CenteredWatermarkView(context, key)
            key == WatermarkKeyConfig.sign -> WatermarkFlowView2(context, key)
            key == WatermarkKeyConfig.signGreen -> WatermarkGreenSignView(context, key)
            key == WatermarkKeyConfig.signYellow -> WatermarkYellowSignView(context, key)
            key == WatermarkKeyConfig.timeAddressWeather -> DateWeatherWatermarkView(context, key)
            key == WatermarkKeyConfig.yearDaJi -> BadgeWatermarkView(context, key)
            key == WatermarkKeyConfig.yearFu -> CornerTagWatermarkView(context, key)
            key == WatermarkKeyConfig.happyNewYear -> NewYearWatermarkView(context, key)
            key == WatermarkKeyConfig.maSuccess -> LogoWatermarkView(context, key)
            key == WatermarkKeyConfig.projectRecord -> StandardWatermarkView(context, key)
            // If two WatermarkKeyConfig constants held the same string, only the earlier branch
            // could ever be reached, and the later view would never be built.
            key == WatermarkKeyConfig.projectGl -> ProjectWatermarkView2(context, key)
            key == WatermarkKeyConfig.customizeSign -> TitleWatermarkView3(context, key)
            key == WatermarkKeyConfig.customizeSignBlue -> BlueWatermarkView(context, key)
            key == WatermarkKeyConfig.sceneTakePhoto -> WatermarkInfoListView(context, key)
            key == WatermarkKeyConfig.workRecord -> ProjectWatermarkView(context, key)
            key == WatermarkKeyConfig.xcxs -> WatermarkDefaultView(context, key)
            key == WatermarkKeyConfig.calendar -> CalendarWatermarkView(context, key)
            key == WatermarkKeyConfig.workTime -> DateLocationWatermarkView(context, key)
            key == WatermarkKeyConfig.engineeringNoObstruction -> WatermarkInfoView(context, key)
            key == WatermarkKeyConfig.coordinateWatermark -> WatermarkInfoView3(context, key)
            key == WatermarkKeyConfig.zhiQinXunluo -> TitleWatermarkView(context, key)
            key == WatermarkKeyConfig.zhzf -> TitleWatermarkView2(context, key)
            key == WatermarkKeyConfig.wuYeGuanli -> DetailedWatermarkView(context, key)
            // Each view gets the context and the selecting key, so the view itself can tell which
            // configuration it was built for.
            key == WatermarkKeyConfig.huiYiJiLu -> TextWatermarkView(context, key)
            key == WatermarkKeyConfig.pinPaiTu -> BrandAndDateView(context, key)
            key == WatermarkKeyConfig.gcjlPp -> PhotoInfoWatermarkView(context, key)
            key == WatermarkKeyConfig.menDianBaiFang -> WatermarkFlowView(context, key)
            key == WatermarkKeyConfig.keHuBaiFang -> CompactWatermarkView(context, key)
            key == WatermarkKeyConfig.xunJianDaKa -> WatermarkDateTimeView(context, key)
            key == WatermarkKeyConfig.fangDao -> WatermarkInfoView2(context, key)
            key == WatermarkKeyConfig.shiGongJinDu -> WatermarkDefaultView2(context, key)
            else -> null
        }
    }
}
