/*
 * Gives each dimension name a public static int, so layout code can refer to a size by name
 * instead of a raw number. As with the colors, the fields are not final and can be reassigned by
 * any caller, which changes every later read.
 */
package app.resources;

/**
 * It is abstract, so it cannot be instantiated and only holds the static fields.
 */
public abstract class DimenRes {
    /**
     * Values rise down the list, with gaps such as the one between location_prompt_height and
     * refresh_layout_margin_end.
     */
    public static int bottom_height = 0x7F070066;
    public static int edit_photo_bottom_height = 0x7F0700A5;
    public static int location_max_width = 0x7F0700B3;
    public static int location_prompt_height = 0x7F0700B4;
    public static int refresh_layout_margin_end = 0x7F07032C;
    public static int refresh_layout_width = 0x7F07032D;
    public static int security_bg_height_margin = 0x7F070332;
    public static int security_bg_width_margin = 0x7F070333;
    public static int stitch_bottom_height = 0x7F070334;
    public static int water_mark_brand_header_content = 0x7F07033D;
    public static int water_mark_brand_header_height = 0x7F07033E;
    public static int water_mark_brand_header_width = 0x7F07033F;
    public static int water_mark_brand_image_height = 0x7F070340;
    public static int water_mark_brand_placeholder_height = 0x7F070341;
    public static int water_mark_image_width = 0x7F070342;
    public static int water_mark_min_width = 0x7F070343;
    public static int water_mark_width = 0x7F070344;
    public static int water_mark_width_200 = 0x7F070345;
    public static int watermark_editor_option_gap = 0x7F070346;
    public static int watermark_editor_option_min_height = 0x7F070347;
    public static int watermark_setting_trailing_controls_width = 0x7F070348;
}
