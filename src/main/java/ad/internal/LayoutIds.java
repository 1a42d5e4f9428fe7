/*
 * Holds named int values in non-final public static fields of an abstract class; being non-final,
 * they are read at run time rather than inlined into callers.
 */
package ad.internal;

public abstract class LayoutIds {
    public static int bh_activity_ad_rc_videoplay = 2131492958;
    public static int bh_activity_ad_sdk_h5 = 2131492959;
    public static int bh_layout_channel_banner = 2131492960;
    public static int bh_layout_channel_insert = 2131492961;
    public static int bh_layout_channel_native = 2131492962;
    public static int bh_layout_channel_native_pop = 2131492963;
    public static int bh_layout_float_ad = 2131492964;
    public static int bh_layout_native_ad_pop = 2131492965;
    public static int bh_layout_splash_custom = 2131492966;

}
