/*
 * Holds integer handles for the app's string resources, one public static final int per entry, so
 * code can name a string such as app_name in a resource lookup instead of writing a bare number.
 * Each value uses the standard Android 0xPPTTEEEE layout: 2131623936 is 0x7F0E0000, so the package
 * byte is 0x7F, the type byte 0x0E is shared by every field here, and the entry index is 0. The
 * 200 fields run in name order with consecutive entries, ending at 0x7F0E00C7. Nothing changes at
 * runtime, and the class carries only constants.
 */
package renvirel.watertightluminaire.queue;

/**
 * Final, with a private constructor, so it serves only as a namespace of constants: it has no
 * instances and no subclasses that could hide a field.
 */
public final class R$string {
    /**
     * Each field is a compile-time constant, so javac copies the number into every class that
     * reads it. Changing a value here has no effect on callers that are already compiled until
     * they are rebuilt as well.
     */
    public static final int abc_action_bar_home_description = 2131623936;
    /**
     * Entries rise by exactly one per field: this is 2131623937, or 0x7F0E0001, one past the field
     * above.
     */
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    /**
     * abc_capital_off and this field are entries 6 and 7. Callers that choose between them by a
     * flag should name each field rather than add 1 to the other, because the gap comes only from
     * their places in the sorted list.
     */
    public static final int abc_capital_on = 2131623943;
    public static final int abc_menu_alt_shortcut_label = 2131623944;
    public static final int abc_menu_ctrl_shortcut_label = 2131623945;
    public static final int abc_menu_delete_shortcut_label = 2131623946;
    public static final int abc_menu_enter_shortcut_label = 2131623947;
    public static final int abc_menu_function_shortcut_label = 2131623948;
    public static final int abc_menu_meta_shortcut_label = 2131623949;
    public static final int abc_menu_shift_shortcut_label = 2131623950;
    public static final int abc_menu_space_shortcut_label = 2131623951;
    public static final int abc_menu_sym_shortcut_label = 2131623952;
    public static final int abc_prepend_shortcut_label = 2131623953;
    public static final int abc_search_hint = 2131623954;
    public static final int abc_searchview_description_clear = 2131623955;
    public static final int abc_searchview_description_query = 2131623956;
    public static final int abc_searchview_description_search = 2131623957;
    public static final int abc_searchview_description_submit = 2131623958;
    public static final int abc_searchview_description_voice = 2131623959;
    public static final int abc_shareactionprovider_share_with = 2131623960;
    public static final int abc_shareactionprovider_share_with_application = 2131623961;
    public static final int abc_toolbar_collapse_description = 2131623962;
    /**
     * Entry 27 (2131623963 - 2131623936), or 0x7F0E001B. The value is a plain int, so passing it
     * where a layout or drawable handle is expected still compiles, and the mistake shows up only
     * when the lookup runs.
     */
    public static final int activeloadploa = 2131623963;
    public static final int androidx_startup = 2131623964;
    /**
     * 2131623965 - 2131623936 = 29, so this is entry 0x1D of the string type.
     */
    public static final int app_name = 2131623965;
    public static final int appbar_scrolling_view_behavior = 2131623966;
    public static final int bottom_sheet_behavior = 2131623967;
    public static final int bottomsheet_action_expand_halfway = 2131623968;
    public static final int character_counter_content_description = 2131623969;
    public static final int character_counter_overflowed_content_description = 2131623970;
    public static final int character_counter_pattern = 2131623971;
    public static final int chip_text = 2131623972;
    public static final int circuitboard_wh = 2131623973;
    public static final int clear_text_end_icon_content_description = 2131623974;
    /**
     * The 23 fields with the com_ prefix hold entries 39 through 61 as one unbroken run. They sit
     * together only because the list is sorted by name, and the IDs themselves carry no grouping.
     */
    public static final int com_facebook_device_auth_instructions = 2131623975;
    public static final int com_facebook_image_download_unknown_error = 2131623976;
    public static final int com_facebook_internet_permission_error_message = 2131623977;
    public static final int com_facebook_internet_permission_error_title = 2131623978;
    public static final int com_facebook_like_button_liked = 2131623979;
    public static final int com_facebook_like_button_not_liked = 2131623980;
    public static final int com_facebook_loading = 2131623981;
    public static final int com_facebook_loginview_cancel_action = 2131623982;
    public static final int com_facebook_loginview_log_in_button = 2131623983;
    public static final int com_facebook_loginview_log_in_button_continue = 2131623984;
    public static final int com_facebook_loginview_log_in_button_long = 2131623985;
    public static final int com_facebook_loginview_log_out_action = 2131623986;
    public static final int com_facebook_loginview_log_out_button = 2131623987;
    public static final int com_facebook_loginview_logged_in_as = 2131623988;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131623989;
    public static final int com_facebook_send_button_text = 2131623990;
    public static final int com_facebook_share_button_text = 2131623991;
    public static final int com_facebook_smart_device_instructions = 2131623992;
    public static final int com_facebook_smart_device_instructions_or = 2131623993;
    public static final int com_facebook_smart_login_confirmation_cancel = 2131623994;
    public static final int com_facebook_smart_login_confirmation_continue_as = 2131623995;
    public static final int com_facebook_smart_login_confirmation_title = 2131623996;
    public static final int com_facebook_tooltip_default = 2131623997;
    /**
     * Entry 62, directly after the com_ run, because its name sorts after com_ and before common_.
     */
    public static final int combisensecombi = 2131623998;
    public static final int common_google_play_services_enable_button = 2131623999;
    public static final int common_google_play_services_enable_text = 2131624000;
    public static final int common_google_play_services_enable_title = 2131624001;
    public static final int common_google_play_services_install_button = 2131624002;
    public static final int common_google_play_services_install_text = 2131624003;
    public static final int common_google_play_services_install_title = 2131624004;
    public static final int common_google_play_services_notification_channel_name = 2131624005;
    public static final int common_google_play_services_notification_ticker = 2131624006;
    public static final int common_google_play_services_unknown_issue = 2131624007;
    public static final int common_google_play_services_unsupported_text = 2131624008;
    public static final int common_google_play_services_update_button = 2131624009;
    public static final int common_google_play_services_update_text = 2131624010;
    public static final int common_google_play_services_update_title = 2131624011;
    public static final int common_google_play_services_updating_text = 2131624012;
    public static final int common_google_play_services_wear_update_text = 2131624013;
    public static final int common_open_on_phone = 2131624014;
    public static final int common_signin_button_text = 2131624015;
    public static final int common_signin_button_text_long = 2131624016;
    /**
     * Entry 81 (0x51). Like enter_printedwi at 83 and epoxynovolac_ol at 84, it takes its place
     * purely from name order among the standard entries.
     */
    public static final int daylightfactorq = 2131624017;
    /**
     * Only the handle is stored here. The text it points to is read at runtime through
     * Resources.getString, which throws Resources.NotFoundException for an ID that is not in the
     * packaged resource table.
     */
    public static final int default_web_client_id = 2131624018;
    public static final int enter_printedwi = 2131624019;
    public static final int epoxynovolac_ol = 2131624020;
    public static final int error_icon_content_description = 2131624021;
    public static final int exposed_dropdown_menu_content_description = 2131624022;
    public static final int fab_transformation_scrim_behavior = 2131624023;
    public static final int fab_transformation_sheet_behavior = 2131624024;
    public static final int facebook_app_id = 2131624025;
    public static final int floorlamplighth = 2131624026;
    public static final int fuseskyradiatio = 2131624027;
    public static final int gcm_defaultSenderId = 2131624028;
    /**
     * Like its neighbours, this holds the resource handle, not the configured value, which must be
     * fetched through the resource system.
     */
    public static final int google_api_key = 2131624029;
    public static final int google_app_id = 2131624030;
    public static final int google_crash_reporting_api_key = 2131624031;
    public static final int google_storage_bucket = 2131624032;
    public static final int hide_bottom_view_on_scroll_behavior = 2131624033;
    public static final int icon_content_description = 2131624034;
    public static final int item_view_role_description = 2131624035;
    /**
     * 2131624036 - 2131623936 = 100, so this is entry 0x64.
     */
    public static final int label = 2131624036;
    public static final int lampshadeg = 2131624037;
    public static final int landlesshol = 2131624038;
    public static final int legend_in = 2131624039;
    public static final int m3_ref_typeface_brand_medium = 2131624040;
    public static final int m3_ref_typeface_brand_regular = 2131624041;
    public static final int m3_ref_typeface_plain_medium = 2131624042;
    public static final int m3_ref_typeface_plain_regular = 2131624043;
    /**
     * The eleven easing fields run from entry 108 here to entry 118. A loop that walks from the
     * first to the last by adding one works only while no other name sorts between them.
     */
    public static final int m3_sys_motion_easing_emphasized = 2131624044;
    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131624045;
    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131624046;
    public static final int m3_sys_motion_easing_emphasized_path_data = 2131624047;
    public static final int m3_sys_motion_easing_legacy = 2131624048;
    public static final int m3_sys_motion_easing_legacy_accelerate = 2131624049;
    public static final int m3_sys_motion_easing_legacy_decelerate = 2131624050;
    public static final int m3_sys_motion_easing_linear = 2131624051;
    public static final int m3_sys_motion_easing_standard = 2131624052;
    public static final int m3_sys_motion_easing_standard_accelerate = 2131624053;
    public static final int m3_sys_motion_easing_standard_decelerate = 2131624054;
    public static final int material_clock_display_divider = 2131624055;
    public static final int material_clock_toggle_content_description = 2131624056;
    public static final int material_hour_selection = 2131624057;
    public static final int material_hour_suffix = 2131624058;
    public static final int material_minute_selection = 2131624059;
    public static final int material_minute_suffix = 2131624060;
    public static final int material_motion_easing_accelerated = 2131624061;
    public static final int material_motion_easing_decelerated = 2131624062;
    public static final int material_motion_easing_emphasized = 2131624063;
    public static final int material_motion_easing_linear = 2131624064;
    public static final int material_motion_easing_standard = 2131624065;
    public static final int material_slider_range_end = 2131624066;
    public static final int material_slider_range_start = 2131624067;
    public static final int material_timepicker_am = 2131624068;
    public static final int material_timepicker_clock_mode_description = 2131624069;
    public static final int material_timepicker_hour = 2131624070;
    public static final int material_timepicker_minute = 2131624071;
    public static final int material_timepicker_pm = 2131624072;
    public static final int material_timepicker_select_time = 2131624073;
    public static final int material_timepicker_text_input_mode_description = 2131624074;
    public static final int messenger_send_button_text = 2131624075;
    public static final int mtrl_badge_numberless_content_description = 2131624076;
    public static final int mtrl_chip_close_icon_content_description = 2131624077;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131624078;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131624079;
    public static final int mtrl_picker_a11y_next_month = 2131624080;
    public static final int mtrl_picker_a11y_prev_month = 2131624081;
    public static final int mtrl_picker_announce_current_selection = 2131624082;
    public static final int mtrl_picker_cancel = 2131624083;
    public static final int mtrl_picker_confirm = 2131624084;
    public static final int mtrl_picker_date_header_selected = 2131624085;
    public static final int mtrl_picker_date_header_title = 2131624086;
    public static final int mtrl_picker_date_header_unselected = 2131624087;
    public static final int mtrl_picker_day_of_week_column_header = 2131624088;
    public static final int mtrl_picker_invalid_format = 2131624089;
    public static final int mtrl_picker_invalid_format_example = 2131624090;
    public static final int mtrl_picker_invalid_format_use = 2131624091;
    public static final int mtrl_picker_invalid_range = 2131624092;
    public static final int mtrl_picker_navigate_to_year_description = 2131624093;
    public static final int mtrl_picker_out_of_range = 2131624094;
    public static final int mtrl_picker_range_header_only_end_selected = 2131624095;
    public static final int mtrl_picker_range_header_only_start_selected = 2131624096;
    public static final int mtrl_picker_range_header_selected = 2131624097;
    public static final int mtrl_picker_range_header_title = 2131624098;
    public static final int mtrl_picker_range_header_unselected = 2131624099;
    public static final int mtrl_picker_save = 2131624100;
    public static final int mtrl_picker_text_input_date_hint = 2131624101;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131624102;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131624103;
    public static final int mtrl_picker_text_input_day_abbr = 2131624104;
    public static final int mtrl_picker_text_input_month_abbr = 2131624105;
    public static final int mtrl_picker_text_input_year_abbr = 2131624106;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131624107;
    public static final int mtrl_picker_toggle_to_day_selection = 2131624108;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131624109;
    public static final int mtrl_picker_toggle_to_year_selection = 2131624110;
    public static final int mtrl_timepicker_confirm = 2131624111;
    /**
     * The seven offline_ fields take entries 176 (0xB0) through 182 in name order, so
     * notification_text comes before notification_title.
     */
    public static final int offline_notification_text = 2131624112;
    public static final int offline_notification_title = 2131624113;
    public static final int offline_opt_in_confirm = 2131624114;
    public static final int offline_opt_in_confirmation = 2131624115;
    public static final int offline_opt_in_decline = 2131624116;
    public static final int offline_opt_in_message = 2131624117;
    public static final int offline_opt_in_title = 2131624118;
    public static final int password_toggle_content_description = 2131624119;
    public static final int path_password_eye = 2131624120;
    public static final int path_password_eye_mask_strike_through = 2131624121;
    public static final int path_password_eye_mask_visible = 2131624122;
    public static final int path_password_strike_through = 2131624123;
    public static final int project_id = 2131624124;
    /**
     * Entry 189, placed just before the s-prefixed names by sorting.
     */
    public static final int puteraideddrawi = 2131624125;
    /**
     * s1 to s7 take entries 190 to 196 (0x7F0E00BE to 0x7F0E00C4). Name order puts s1 before s2
     * and all seven before search_menu_title, because a digit sorts before a letter.
     */
    public static final int s1 = 2131624126;
    public static final int s2 = 2131624127;
    public static final int s3 = 2131624128;
    public static final int s4 = 2131624129;
    public static final int s5 = 2131624130;
    public static final int s6 = 2131624131;
    public static final int s7 = 2131624132;
    public static final int search_menu_title = 2131624133;
    public static final int status_bar_notification_info_overflow = 2131624134;
    /**
     * Last entry: 2131624135 - 2131623936 = 199, or 0x7F0E00C7, which makes the string type 200
     * entries long counting from index 0.
     */
    public static final int visualtask = 2131624135;

    /**
     * Blocks instantiation from outside, so the class is read only through its static fields.
     */
    private R$string() {
    }
}
