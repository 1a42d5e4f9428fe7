/*
 * Holds one int identifier per text entry name in mutable static fields of an abstract class,
 * which callers read directly. The values are not compile-time constants, so they cannot label
 * switch cases, and a reassignment anywhere changes what every later read sees. Names are ordered
 * by character code and the values rise with them. As a result, related entries such as weekdays,
 * resolutions or column counts do not come in their natural order, and a wanted entry has to be
 * chosen by name, not by arithmetic on a value.
 */
package app.resources;

/**
 * Every value here lies between 2131886128 and 2131886621. That range overlaps none of the other
 * holder classes shown, so among them a value can be traced back to this table alone.
 */
public abstract class StringRes {
    /**
     * agree (2131886128) and agree_and_continue (2131886129) are adjacent because one name is a
     * prefix of the other, and prefixes sort first.
     */
    public static int agree = 2131886128;
    public static int agree_and_continue = 2131886129;
    /**
     * The album_ values run without gaps from 2131886130 to 2131886160. app_name then skips one
     * value and lands on 2131886162.
     */
    public static int album_clear_search = 2131886130;
    public static int album_date_with_count = 2131886131;
    public static int album_deselect_photo = 2131886132;
    public static int album_empty = 2131886133;
    public static int album_feature_batch_watermark = 2131886134;
    public static int album_feature_collage_report = 2131886135;
    /**
     * album_filter_app_photos (2131886136) comes directly before album_filter_app_photos_empty
     * (2131886137), following the prefix-first order.
     */
    public static int album_filter_app_photos = 2131886136;
    public static int album_filter_app_photos_empty = 2131886137;
    public static int album_filter_folder_empty = 2131886138;
    public static int album_grant_permission = 2131886139;
    public static int album_load_failed = 2131886140;
    public static int album_loading = 2131886141;
    public static int album_open_settings = 2131886142;
    public static int album_permission_required = 2131886143;
    public static int album_preview_photo = 2131886144;
    public static int album_preview_video = 2131886145;
    public static int album_retry = 2131886146;
    public static int album_search_empty = 2131886147;
    public static int album_search_failed = 2131886148;
    public static int album_search_running = 2131886149;
    public static int album_select_photo = 2131886150;
    public static int album_selection_all = 2131886151;
    public static int album_selection_batch_action = 2131886152;
    public static int album_selection_cancel = 2131886153;
    public static int album_selection_cancel_all = 2131886154;
    public static int album_selection_collage_action = 2131886155;
    public static int album_selection_limit_reached = 2131886156;
    public static int album_selection_no_photos = 2131886157;
    public static int album_selection_partial = 2131886158;
    public static int album_selection_target_unavailable = 2131886159;
    public static int album_selection_video_disabled = 2131886160;
    public static int app_name = 2131886162;
    public static int baidu_ak = 2131886164;
    /**
     * The batch_ values run without gaps from 2131886165 to 2131886242. Order is by character
     * code, so batch_export_summary_message (2131886205) comes before batch_exporting_short
     * (2131886206), because '_' sorts below 'i'.
     */
    public static int batch_add_photo = 2131886165;
    public static int batch_address_failed = 2131886166;
    public static int batch_address_loading = 2131886167;
    public static int batch_address_manual = 2131886168;
    public static int batch_address_manual_description = 2131886169;
    public static int batch_address_manual_empty = 2131886170;
    public static int batch_address_manual_hint = 2131886171;
    public static int batch_address_manual_title = 2131886172;
    public static int batch_address_no_gps = 2131886173;
    public static int batch_address_pending_export = 2131886174;
    public static int batch_address_retry = 2131886175;
    public static int batch_apply = 2131886176;
    public static int batch_apply_coordinate = 2131886177;
    public static int batch_apply_time = 2131886178;
    public static int batch_back = 2131886179;
    public static int batch_base_latitude = 2131886180;
    public static int batch_base_longitude = 2131886181;
    public static int batch_base_time = 2131886182;
    public static int batch_base_time_hint = 2131886183;
    public static int batch_base_time_value = 2131886184;
    public static int batch_cancel = 2131886185;
    public static int batch_change_time = 2131886186;
    public static int batch_change_watermark = 2131886187;
    public static int batch_choose_information_source = 2131886188;
    public static int batch_close = 2131886189;
    public static int batch_confirm_discard = 2131886190;
    public static int batch_continue_editing = 2131886191;
    public static int batch_coordinate_applied = 2131886192;
    public static int batch_coordinate_applied_with_skips = 2131886193;
    public static int batch_discard_message = 2131886194;
    public static int batch_discard_title = 2131886195;
    public static int batch_dismiss_address_status = 2131886196;
    public static int batch_done = 2131886197;
    public static int batch_edit_watermark = 2131886198;
    /**
     * Because 'm' sorts below 't', batch_modify_time_group (2131886219) lands before
     * batch_modify_title (2131886220), even though both come after batch_modify_coordinate_group.
     */
    public static int batch_expand_or_collapse = 2131886199;
    public static int batch_export_cancelled_message = 2131886200;
    public static int batch_export_failed_short = 2131886201;
    public static int batch_export_progress = 2131886202;
    public static int batch_export_success_short = 2131886203;
    public static int batch_export_summary = 2131886204;
    public static int batch_export_summary_message = 2131886205;
    public static int batch_exporting_short = 2131886206;
    public static int batch_information_source_description = 2131886207;
    public static int batch_initialization_failed = 2131886208;
    public static int batch_invalid_base_time = 2131886209;
    public static int batch_invalid_latitude = 2131886210;
    public static int batch_invalid_longitude = 2131886211;
    public static int batch_latitude_hint = 2131886212;
    public static int batch_load_failed = 2131886213;
    public static int batch_longitude_hint = 2131886214;
    public static int batch_max_photos = 2131886215;
    public static int batch_modify = 2131886216;
    public static int batch_modify_all = 2131886217;
    public static int batch_modify_coordinate_group = 2131886218;
    public static int batch_modify_time_group = 2131886219;
    public static int batch_modify_title = 2131886220;
    public static int batch_no_photo = 2131886221;
    public static int batch_photo_location_permission_required = 2131886222;
    public static int batch_photo_preview = 2131886223;
    public static int batch_photo_thumbnail = 2131886224;
    public static int batch_random_coordinate = 2131886225;
    public static int batch_random_coordinate_description = 2131886226;
    /**
     * batch_random_interval (2131886227) is immediately followed by batch_random_interval_short
     * (2131886228), and batch_same_time by batch_same_time_short, for the same prefix-first
     * reason.
     */
    public static int batch_random_interval = 2131886227;
    public static int batch_random_interval_short = 2131886228;
    public static int batch_remove_photo = 2131886229;
    public static int batch_retry_failed = 2131886230;
    public static int batch_same_time = 2131886231;
    public static int batch_same_time_short = 2131886232;
    public static int batch_save = 2131886233;
    public static int batch_source_missing = 2131886234;
    public static int batch_stop_after_current = 2131886235;
    public static int batch_time_applied = 2131886236;
    public static int batch_time_applied_with_skips = 2131886237;
    public static int batch_time_group_summary = 2131886238;
    public static int batch_use_current_info = 2131886239;
    public static int batch_use_original_info = 2131886240;
    public static int batch_watermark_title = 2131886241;
    public static int batch_write_permission_required = 2131886242;
    /**
     * camera_audio_text1 is 2131886261, which is 19 above batch_write_permission_required at
     * 2131886242, so the values between them are not listed here.
     */
    public static int camera_audio_text1 = 2131886261;
    public static int camera_audio_text2 = 2131886262;
    public static int camera_guide_grid_off = 2131886263;
    public static int camera_guide_grid_on = 2131886264;
    public static int camera_permission_text1 = 2131886265;
    public static int camera_permission_text2 = 2131886266;
    public static int cancel = 2131886267;
    public static int close_service_ad_today = 2131886272;
    /**
     * The collage_ values run without gaps from 2131886273 to 2131886296. collage_save_not_ready
     * (2131886292) precedes collage_saved (2131886293) because '_' sorts below 'd', and
     * collage_cancel_save precedes collage_cancelling for the same reason.
     */
    public static int collage_add_photo = 2131886273;
    public static int collage_adjust_layout = 2131886274;
    public static int collage_back = 2131886275;
    public static int collage_cancel_save = 2131886276;
    public static int collage_cancelling = 2131886277;
    public static int collage_confirm_cancel = 2131886278;
    public static int collage_confirm_cancel_message = 2131886279;
    public static int collage_confirm_cancel_title = 2131886280;
    public static int collage_confirm_discard = 2131886281;
    public static int collage_continue_editing = 2131886282;
    public static int collage_continue_saving = 2131886283;
    public static int collage_discard_message = 2131886284;
    public static int collage_discard_title = 2131886285;
    public static int collage_editor_title = 2131886286;
    public static int collage_featured_first = 2131886287;
    public static int collage_limit_reached = 2131886288;
    public static int collage_minimum_hint = 2131886289;
    public static int collage_save = 2131886290;
    public static int collage_save_failed = 2131886291;
    public static int collage_save_not_ready = 2131886292;
    public static int collage_saved = 2131886293;
    public static int collage_saving = 2131886294;
    public static int collage_saving_progress = 2131886295;
    public static int collage_source_failed = 2131886296;
    /**
     * The five content_desc_edit_ values are consecutive, 2131886297 to 2131886301, in the order
     * altitude, latlng, location, time, weather.
     */
    public static int content_desc_edit_altitude = 2131886297;
    public static int content_desc_edit_latlng = 2131886298;
    public static int content_desc_edit_location = 2131886299;
    public static int content_desc_edit_time = 2131886300;
    public static int content_desc_edit_weather = 2131886301;
    public static int content_exit_dialog = 2131886302;
    public static int csj_ak = 2131886304;
    public static int csj_code = 2131886305;
    public static int csj_video_code = 2131886306;
    public static int dialog_cancel = 2131886307;
    public static int dialog_confirm = 2131886308;
    public static int dialog_content = 2131886309;
    public static int dialog_quit = 2131886310;
    public static int digital_remark_left = 2131886311;
    public static int digital_remark_right = 2131886312;
    public static int disagree = 2131886313;
    public static int disagree_message = 2131886314;
    /**
     * The edit_ values run from 2131886315 to 2131886322, and each _hint entry sorts before the
     * _title entry for the same subject.
     */
    public static int edit_altitude_hint = 2131886315;
    public static int edit_altitude_title = 2131886316;
    public static int edit_input_hint = 2131886317;
    public static int edit_latlng_hint = 2131886318;
    public static int edit_latlng_title = 2131886319;
    public static int edit_location_title = 2131886320;
    public static int edit_weather_hint = 2131886321;
    public static int edit_weather_title = 2131886322;
    public static int flash = 2131886337;
    public static int flip = 2131886338;
    public static int location_permission_text1 = 2131886349;
    public static int location_permission_text2 = 2131886350;
    public static int market_review_close = 2131886367;
    public static int market_review_feedback = 2131886368;
    public static int market_review_good = 2131886369;
    public static int market_review_message = 2131886370;
    public static int no_location_permission = 2131886455;
    public static int no_read_images_permission = 2131886456;
    public static int no_storage_permission = 2131886457;
    public static int open_camera_permission_hint = 2131886458;
    /**
     * p_1080 (2131886459) precedes p_720 (2131886460) because names are compared character by
     * character and '1' is below '7'. Sorting these two by identifier therefore does not order
     * them by the numbers in their names.
     */
    public static int p_1080 = 2131886459;
    public static int p_720 = 2131886460;
    public static int personal_information_guide = 2131886466;
    public static int photo_aspect_ratio = 2131886467;
    public static int photo_saved_without_edit_history = 2131886468;
    public static int privacy_dialog_title = 2131886472;
    public static int privacy_guide_content = 2131886473;
    public static int privacy_guide_title = 2131886474;
    public static int privacy_policy = 2131886475;
    /**
     * remove_splash_ad is 2131886552, a jump of 77 from privacy_policy at 2131886475.
     */
    public static int remove_splash_ad = 2131886552;
    public static int search_location_hint = 2131886553;
    public static int second_privacy_dialog_title = 2131886558;
    public static int service_protocol = 2131886559;
    public static int setting = 2131886560;
    public static int splash_skip_countdown_placeholder = 2131886563;
    /**
     * The stitch_ column entries are in alphabetical order, not in order of count: double_column
     * is 2131886574, quadruple_column 2131886583, single_column 2131886585 and triple_column
     * 2131886586. Adding a count to a base value will not select one of them.
     */
    public static int stitch_abandon = 2131886565;
    public static int stitch_add_header = 2131886566;
    public static int stitch_auto_complete_count = 2131886567;
    public static int stitch_capture_guide = 2131886568;
    public static int stitch_close = 2131886569;
    public static int stitch_complete = 2131886570;
    public static int stitch_continue_capture = 2131886571;
    public static int stitch_decrease_count = 2131886572;
    public static int stitch_default_header = 2131886573;
    /**
     * stitch_decrease_count (2131886572) and stitch_increase_count (2131886581) are nine apart,
     * because the other stitch_ names sort between them.
     */
    public static int stitch_double_column = 2131886574;
    public static int stitch_exit_message = 2131886575;
    public static int stitch_exit_title = 2131886576;
    public static int stitch_featured_title = 2131886577;
    public static int stitch_guide_grid = 2131886578;
    public static int stitch_header_hint = 2131886579;
    public static int stitch_header_required = 2131886580;
    public static int stitch_increase_count = 2131886581;
    public static int stitch_layout_title = 2131886582;
    public static int stitch_quadruple_column = 2131886583;
    public static int stitch_save_individual = 2131886584;
    public static int stitch_single_column = 2131886585;
    public static int stitch_triple_column = 2131886586;
    public static int storage_permission_text1 = 2131886587;
    public static int storage_permission_text2 = 2131886588;
    public static int title_exit_dialog = 2131886589;
    public static int toast_privacy_policy = 2131886590;
    public static int toast_service_protocol = 2131886591;
    public static int umeng_ak = 2131886592;
    public static int umeng_ak_um = 2131886593;
    public static int video_pause = 2131886594;
    public static int video_play = 2131886595;
    public static int view_guide = 2131886596;
    /**
     * For each watermark_ field among altitude, latlng, location, remark, time and weather, there
     * is a watermark_default_ field with the same suffix. For example, watermark_altitude is
     * 2131886597 and watermark_default_altitude is 2131886599.
     */
    public static int watermark_altitude = 2131886597;
    public static int watermark_confirm_save = 2131886598;
    public static int watermark_default_altitude = 2131886599;
    public static int watermark_default_latlng = 2131886600;
    public static int watermark_default_location = 2131886601;
    public static int watermark_default_remark = 2131886602;
    public static int watermark_default_time = 2131886603;
    public static int watermark_default_weather = 2131886604;
    public static int watermark_latlng = 2131886605;
    public static int watermark_location = 2131886606;
    public static int watermark_remark = 2131886607;
    /**
     * watermark_remark_hint (2131886608) is adjacent to watermark_remark (2131886607), while
     * watermark_view_remark_hint sits at 2131886612, after watermark_view_hint.
     */
    public static int watermark_remark_hint = 2131886608;
    public static int watermark_setting_title = 2131886609;
    public static int watermark_time = 2131886610;
    public static int watermark_view_hint = 2131886611;
    public static int watermark_view_remark_hint = 2131886612;
    public static int watermark_weather = 2131886613;
    /**
     * The week_ names are sorted alphabetically, so the values run friday 2131886614, monday,
     * saturday, sunday, thursday, tuesday, and wednesday 2131886620. A weekday number therefore
     * cannot be added to week_sunday: sunday (2131886617) plus 1 gives 2131886618, which is
     * week_thursday.
     */
    public static int week_friday = 2131886614;
    public static int week_monday = 2131886615;
    public static int week_saturday = 2131886616;
    public static int week_sunday = 2131886617;
    public static int week_thursday = 2131886618;
    public static int week_tuesday = 2131886619;
    public static int week_wednesday = 2131886620;
    /**
     * weichat_share, at 2131886621, is the last and highest value in the class.
     */
    public static int weichat_share = 2131886621;
}
