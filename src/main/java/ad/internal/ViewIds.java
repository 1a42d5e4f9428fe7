/*
 * Holds named int values as public static fields of an abstract class, which cannot be
 * instantiated directly and is read statically.
 */
package ad.internal;

public abstract class ViewIds {
    /**
     * The fields are not final, so every reader sees the current value, and assigning a new one
     * changes what all later readers get.
     */
    public static int ad_container = 2131296330;
    public static int ad_sdk_h5_back_iv = 2131296331;
    public static int ad_sdk_h5_title_tv = 2131296332;
    public static int ad_sdk_h5_wv = 2131296333;
    public static int btnClose = 2131296607;
    public static int channel_banner_close_iv = 2131296681;
    public static int channel_banner_ic_iv = 2131296682;
    public static int channel_banner_iv = 2131296683;
    public static int channel_insert_close_iv = 2131296684;
    public static int channel_insert_pic_iv = 2131296685;
    public static int channel_native_ad_iv = 2131296686;
    public static int channel_native_close_iv = 2131296687;
    public static int channel_native_desc_tv = 2131296688;
    public static int channel_native_iv = 2131296689;
    public static int channel_native_name_tv = 2131296690;
    public static int channel_pic_iv = 2131296691;
    public static int flShake = 2131296914;
    public static int iv = 2131297004;
    public static int ivAdIcon = 2131297005;
    public static int ivCover = 2131297017;
    public static int ivImg = 2131297031;
    public static int ivLogo = 2131297038;
    public static int ivShake = 2131297059;
    /**
     * ivAdIcon and iv_ad_icon are separate fields with different values, so using the wrong
     * spelling yields the other value.
     */
    public static int iv_ad_icon = 2131297069;
    public static int iv_voice = 2131297080;
    public static int layoutAd = 2131297094;
    public static int layoutClick = 2131297095;
    public static int layoutJump = 2131297096;
    public static int layoutTop = 2131297097;
    public static int layout_auto_close = 2131297098;
    /**
     * layoutClick and layout_click are likewise distinct fields with distinct values.
     */
    public static int layout_click = 2131297099;
    public static int layout_native_ad_pop_close_iv = 2131297100;
    public static int layout_native_ad_pop_close_iv_bottom = 2131297101;
    public static int layout_native_container = 2131297102;
    public static int layout_skip = 2131297103;
    public static int layout_skip_temp = 2131297104;
    public static int llPopClick = 2131297136;
    public static int llRoot = 2131297139;
    public static int rc_glide_imageid = 2131297415;
    public static int rootTouchGroup = 2131297460;
    public static int rootView = 2131297461;
    public static int roundedCornerLayout = 2131297467;
    public static int tvCloseTime = 2131297711;
    public static int tvSkip = 2131297792;
    /**
     * tvCloseTime and tv_close_time are distinct fields, and so are layout_skip and
     * layout_skip_temp.
     */
    public static int tv_close_time = 2131297834;
    public static int videoView = 2131297864;


}
