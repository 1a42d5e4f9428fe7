/*
 * Holds one int identifier per layout name in public static fields of an abstract holder, which
 * callers read directly as LayoutRes.name. The fields are not final, so they are not compile-time
 * constants: each use reads the current value at run time, none can serve as a switch case label,
 * and an assignment anywhere changes what every later read sees. Names are ordered by character
 * code, and the values rise with that order, with gaps where no name is listed.
 */
package app.resources;

/**
 * Being abstract, the class cannot be instantiated directly, so its fields are only useful
 * statically.
 */
public abstract class LayoutRes {
    /**
     * The activity_ values run from 2131492892 to 2131492914, but 2131492894 to 2131492896 and
     * 2131492900 are not listed, so stepping from one identifier to the next by adding 1 does not
     * always land on a field here.
     */
    public static int activity_add_watermark_photo = 2131492892;
    public static int activity_batch_watermark = 2131492893;
    public static int activity_collage_report = 2131492897;
    public static int activity_crop = 2131492898;
    public static int activity_edit_photo = 2131492899;
    public static int activity_local_album = 2131492901;
    public static int activity_local_album_selection_preview = 2131492902;
    public static int activity_photo_detail = 2131492903;
    public static int activity_photo_keep_setting = 2131492904;
    public static int activity_pin_pai_tu = 2131492905;
    public static int activity_save_path_setting = 2131492906;
    public static int activity_setting = 2131492907;
    public static int activity_size_setting = 2131492908;
    public static int activity_splash = 2131492909;
    public static int activity_video_size_setting = 2131492910;
    public static int activity_video_watermark = 2131492911;
    public static int activity_watermark_direction = 2131492912;
    public static int activity_watermark_logo = 2131492913;
    public static int activity_webview = 2131492914;
    /**
     * After activity_webview at 2131492914 the next listed value is 2131492967, a jump of 53; a
     * value reached by stepping from a listed one need not appear in this class.
     */
    public static int calendar_layout = 2131492967;
    public static int customize_location_item_layout = 2131492971;
    public static int date_time_format_item_layout = 2131492972;
    /**
     * From here through dialog_to_setting the values are consecutive, 2131492988 to 2131493017.
     * The dialog_fragment_ names sort between dialog_exit and dialog_market_review because 'f'
     * comes before 'm'.
     */
    public static int dialog_abandon_change = 2131492988;
    public static int dialog_batch_export_summary = 2131492989;
    public static int dialog_batch_information_source = 2131492990;
    public static int dialog_batch_manual_address = 2131492991;
    public static int dialog_batch_modify = 2131492992;
    public static int dialog_confirm_photo_keep = 2131492993;
    public static int dialog_delete_photo = 2131492994;
    public static int dialog_display_logo = 2131492995;
    public static int dialog_exit = 2131492996;
    public static int dialog_fragment_add_custom_option = 2131492997;
    public static int dialog_fragment_color_picker = 2131492998;
    public static int dialog_fragment_datetime_format = 2131492999;
    public static int dialog_fragment_datetime_wheel = 2131493000;
    public static int dialog_fragment_edit_markwater = 2131493001;
    public static int dialog_fragment_edit_watermark_name = 2131493002;
    public static int dialog_fragment_location = 2131493003;
    public static int dialog_fragment_location_format = 2131493004;
    public static int dialog_fragment_main_color = 2131493005;
    public static int dialog_fragment_markwater_list = 2131493006;
    public static int dialog_fragment_search_location = 2131493007;
    public static int dialog_fragment_stitch_layout = 2131493008;
    public static int dialog_fragment_text_color_detail = 2131493009;
    public static int dialog_fragment_text_style = 2131493010;
    public static int dialog_fragment_watermark_order = 2131493011;
    public static int dialog_fragment_watermark_setting = 2131493012;
    public static int dialog_market_review = 2131493013;
    public static int dialog_privacy_policy = 2131493014;
    public static int dialog_recommend_friend = 2131493015;
    public static int dialog_share = 2131493016;
    public static int dialog_to_setting = 2131493017;
    /**
     * fragment_watermark_list is 2131493019 and item_batch_watermark_thumbnail is 2131493022, so
     * the two values between them are absent here.
     */
    public static int fragment_camera = 2131493018;
    public static int fragment_watermark_list = 2131493019;
    public static int item_batch_watermark_thumbnail = 2131493022;
    public static int item_collage_photo = 2131493023;
    public static int item_image = 2131493024;
    public static int item_local_album = 2131493025;
    /**
     * A name that is a prefix of another sorts first, so item_local_album (2131493025) comes
     * before item_local_album_date_header (2131493026) and item_local_album_folder (2131493027).
     */
    public static int item_local_album_date_header = 2131493026;
    public static int item_local_album_folder = 2131493027;
    public static int item_video = 2131493028;
    public static int item_watermark_logo = 2131493029;
    public static int location_format_item_layout = 2131493035;
    public static int location_item_layout = 2131493036;
    public static int mediation_activity_reward = 2131493057;
    public static int more_layout = 2131493059;
    public static int permission_layout = 2131493098;
    public static int popup_local_album_folders = 2131493099;
    /**
     * The project_record_ names are ordered by the character after the shared prefix (b, g, l, p),
     * which places project_record_layout at 2131493103, after both gl entries.
     */
    public static int project_record_bootom_item_layout = 2131493100;
    public static int project_record_gl_bootom_item_layout = 2131493101;
    public static int project_record_gl_layout = 2131493102;
    public static int project_record_layout = 2131493103;
    public static int project_record_pp_bootom_item_layout = 2131493104;
    public static int remark_item_layout = 2131493127;
    public static int search_location_item_layout = 2131493128;
    public static int second_dialog_privacy_policy = 2131493129;
    public static int toast_center = 2131493134;
    public static int view_splash_ad = 2131493137;
    public static int view_video_watermark_overlay = 2131493138;
    /**
     * The watermark_ values run without gaps from 2131493139 to 2131493180, and the work_record_
     * and xcxj_ entries after them continue to 2131493183.
     */
    public static int watermark_brand_placeholder = 2131493139;
    public static int watermark_coordinate_layout = 2131493140;
    public static int watermark_customize_sign_layout = 2131493141;
    public static int watermark_date_wheels = 2131493142;
    public static int watermark_digital_clock_layout = 2131493143;
    public static int watermark_engineering_no_obstruction_layout = 2131493144;
    public static int watermark_grid_edit_overlay = 2131493145;
    public static int watermark_grid_item = 2131493146;
    public static int watermark_hui_yi_jl_layout = 2131493147;
    public static int watermark_industry_layout = 2131493148;
    /**
     * The double underscore in watermark_item__padding_bottom2_layout makes it sort before
     * watermark_item_hui_yi_jl_layout, because '_' has a lower character code than 'h'. Any
     * reference has to use both underscores.
     */
    public static int watermark_item__padding_bottom2_layout = 2131493149;
    public static int watermark_item__padding_bottom4_layout = 2131493150;
    public static int watermark_item_hui_yi_jl_layout = 2131493151;
    public static int watermark_item_name_padding_bottom4_layout = 2131493152;
    public static int watermark_item_pin_pai_layout = 2131493153;
    public static int watermark_item_project_gl_layout = 2131493154;
    public static int watermark_item_project_name_layout = 2131493155;
    public static int watermark_item_project_record_pp_layout = 2131493156;
    public static int watermark_item_shi_gong_layout = 2131493157;
    public static int watermark_item_time_location_simple_layout = 2131493158;
    public static int watermark_item_work_record_layout = 2131493159;
    /**
     * watermark_item_wuye_gl_footer_layout (2131493160) precedes watermark_item_wuye_gl_layout
     * (2131493161) only because 'f' sorts before 'l'.
     */
    public static int watermark_item_wuye_gl_footer_layout = 2131493160;
    public static int watermark_item_wuye_gl_layout = 2131493161;
    public static int watermark_item_xcxj_layout = 2131493162;
    public static int watermark_item_xj_sign_layout = 2131493163;
    public static int watermark_ke_hu_bf_layout = 2131493164;
    public static int watermark_men_dian_layout = 2131493165;
    public static int watermark_pin_pai_tu_layout = 2131493166;
    public static int watermark_project_record_pp_layout = 2131493167;
    public static int watermark_setting_item_layout = 2131493168;
    public static int watermark_shi_gong_layout = 2131493169;
    public static int watermark_sign_layout = 2131493170;
    public static int watermark_take_photo_layout = 2131493171;
    public static int watermark_time_address_layout = 2131493172;
    public static int watermark_time_location_layout = 2131493173;
    /**
     * This entry follows watermark_time_location_layout (2131493173 then 2131493174). The
     * similarly named watermark_item_time_location_simple_layout is a separate identifier,
     * 2131493158.
     */
    public static int watermark_time_location_simple_layout = 2131493174;
    public static int watermark_work_time_layout = 2131493175;
    public static int watermark_wu_ye_gl_layout = 2131493176;
    public static int watermark_xcxs_layout = 2131493177;
    public static int watermark_xj_sign_layout = 2131493178;
    public static int watermark_zhi_qin_xl_layout = 2131493179;
    public static int watermark_zhzf_layout = 2131493180;
    /**
     * These three entries close the class; xcxj_bootom_item_layout, at 2131493183, is the highest
     * layout value listed.
     */
    public static int work_record_bootom_item_layout = 2131493181;
    public static int work_record_layout = 2131493182;
    public static int xcxj_bootom_item_layout = 2131493183;
}
