/*
 * Holds named int constants that the gdpr package uses in place of generated resource ids. Callers
 * refer to a constant by name; for example, GdprWebChromeClient passes gdpr_loading to getString
 * to build the loading title. Each value is a fixed literal, so a constant points at the intended
 * string only while it matches the id that the app's resource build assigns. The class is final
 * and holds only constants.
 */
package app.gdpr;

public final class StringResources {
    public static final int abc_action_bar_home_description = 2131755545;
    public static final int abc_action_bar_up_description = 2131755546;
    public static final int abc_action_menu_overflow_description = 2131755547;
    public static final int abc_action_mode_done = 2131755548;
    public static final int abc_activity_chooser_view_see_all = 2131755549;
    public static final int abc_activitychooserview_choose_application = 2131755550;
    public static final int abc_capital_off = 2131755551;
    public static final int abc_capital_on = 2131755552;
    public static final int abc_font_family_body_1_material = 2131755553;
    public static final int abc_font_family_body_2_material = 2131755554;
    public static final int abc_font_family_button_material = 2131755555;
    public static final int abc_font_family_caption_material = 2131755556;
    public static final int abc_font_family_display_1_material = 2131755557;
    public static final int abc_font_family_display_2_material = 2131755558;
    public static final int abc_font_family_display_3_material = 2131755559;
    public static final int abc_font_family_display_4_material = 2131755560;
    public static final int abc_font_family_headline_material = 2131755561;
    public static final int abc_font_family_menu_material = 2131755562;
    public static final int abc_font_family_subhead_material = 2131755563;
    public static final int abc_font_family_title_material = 2131755564;
    public static final int abc_search_hint = 2131755575;
    public static final int abc_searchview_description_clear = 2131755576;
    public static final int abc_searchview_description_query = 2131755577;
    public static final int abc_searchview_description_search = 2131755578;
    public static final int abc_searchview_description_submit = 2131755579;
    public static final int abc_searchview_description_voice = 2131755580;
    public static final int abc_shareactionprovider_share_with = 2131755581;
    public static final int abc_shareactionprovider_share_with_application = 2131755582;
    public static final int abc_toolbar_collapse_description = 2131755583;
    public static final int appbar_scrolling_view_behavior = 2131755600;
    public static final int bottom_sheet_behavior = 2131755629;
    public static final int character_counter_pattern = 2131755679;
    /**
     * The gdpr_ constants name the texts of the consent flow; only gdpr_loading is referenced by
     * the code shown here.
     */
    public static final int gdpr_accept_the_privacy_policy_to_continue = 2131755889;
    public static final int gdpr_agree_and_continue = 2131755890;
    public static final int gdpr_internet_required_description = 2131755891;
    /**
     * Passed to getString, so it must be a valid string resource id, or the call fails when
     * GdprWebChromeClient formats a title.
     */
    public static final int gdpr_loading = 2131755892;
    public static final int gdpr_no_network = 2131755893;
    public static final int gdpr_not_now = 2131755894;
    public static final int gdpr_ok = 2131755895;
    public static final int gdpr_privacy_policy = 2131755896;
    public static final int gdpr_privacy_policy_update = 2131755897;
    public static final int gdpr_welcome = 2131755899;
    public static final int module_name = 2131756054;
    public static final int password_toggle_content_description = 2131756099;
    public static final int path_password_eye = 2131756100;
    public static final int path_password_eye_mask_strike_through = 2131756101;
    public static final int path_password_eye_mask_visible = 2131756102;
    public static final int path_password_strike_through = 2131756103;
    public static final int search_menu_title = 2131756239;
    public static final int status_bar_notification_info_overflow = 2131756264;
}
