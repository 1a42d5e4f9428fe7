/*
 * Gives each color name a public static int, so callers can refer to a color by name instead of
 * writing out the number. The fields are not final, so any caller can reassign a value, and every
 * later read sees the change.
 */
package app.resources;

/**
 * It is abstract and holds only static fields, so it cannot be instantiated and is used through
 * the class name.
 */
public abstract class ColorRes {
    /**
     * Values rise in field order, from black to white, with gaps between some neighbours.
     */
    public static int black = 0x7F06002E;
    public static int blue = 0x7F06002F;
    public static int blue_CC10239E = 0x7F060030;
    public static int camera_bottom_selected_color = 0x7F06003B;
    public static int camera_bottom_unselected_color = 0x7F06003C;
    public static int color_001D66 = 0x7F060041;
    public static int color_00474F = 0x7F060042;
    public static int color_1844F5 = 0x7F060043;
    public static int color_999999 = 0x7F060044;
    public static int color_cccccc = 0x7F060045;
    public static int custom_blue = 0x7F060046;
    public static int page_color = 0x7F060305;
    public static int purple_200 = 0x7F060339;
    public static int purple_500 = 0x7F06033A;
    public static int purple_700 = 0x7F06033B;
    public static int record_bottom_bg = 0x7F06033C;
    public static int stitch_action_primary_text = 0x7F060343;
    public static int stitch_action_secondary_text = 0x7F060344;
    public static int switch_btn_close = 0x7F060345;
    public static int switch_btn_enabled_close_bg = 0x7F060346;
    public static int switch_btn_enabled_open_bg = 0x7F060347;
    public static int switch_btn_open = 0x7F060348;
    public static int switch_btn_un_enabled_close_bg = 0x7F060349;
    public static int switch_btn_un_enabled_open_bg = 0x7F06034A;
    public static int teal_200 = 0x7F060351;
    public static int teal_700 = 0x7F060352;
    public static int text_selected = 0x7F060353;
    public static int text_unselected = 0x7F060354;
    public static int tv_link = 0x7F060357;
    public static int white = 0x7F060358;
}
