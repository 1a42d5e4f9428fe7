/*
 * Holds named int values as public static fields of an abstract class, read statically without an
 * instance.
 */
package ad.internal;

public abstract class DrawableIds {
    /**
     * The fields are not final, so they are not compile-time constants: callers read the current
     * value at run time, and it can be reassigned.
     */
    public static int ad_sdk_ic_back = 2131230842;
    public static int ad_sdk_icon = 2131230843;
    public static int ad_sdk_icon_click_open = 2131230844;
    public static int ad_sdk_icon_insert_close = 2131230845;
    public static int bh_bg_download_dialog = 2131231070;
    public static int bh_bg_pop_bottom_close = 2131231071;
    public static int bh_bg_pop_bottom_close_black = 2131231072;
    public static int bh_float_ad_shape_corner = 2131231073;
    public static int bh_icon_splash_shake = 2131231074;
    public static int bh_icon_splash_shake_bg = 2131231075;
    public static int rc_ad_shape_corner = 2131231445;
    public static int rc_ad_shape_corner_native = 2131231446;
    public static int slide_lr_layout_select = 2131231460;

}
