package com.briralix.fleetadsdk;

public final class R {

    public static final class anim {
        public static final int loading_rotation = 2130968576;
        public static final int pull_down_show = 2130968579;
    }

    public static final class array {
        public static final int jazzy_effects = 2131099648;
    }

    public static final class attr {
        public static final int actionDistance = 2130771980;
        public static final int allowCharacters = 2130771974;
        public static final int fadeEnabled = 2130771987;
        public static final int layout_role = 2130772048;
        public static final int max = 2130772056;
        public static final int maxRotation = 2130771978;
        public static final int min = 2130772057;
        public static final int outlineColor = 2130771989;
        public static final int outlineEnabled = 2130771988;
        public static final int primaryShadowDrawable = 2130772045;
        public static final int primaryShadowWidth = 2130772043;
        public static final int scaleDownGravity = 2130771979;
        public static final int secondaryShadowWidth = 2130772044;
        public static final int sencondaryShadowDrawable = 2130772046;
        public static final int slideDirection = 2130772047;
        public static final int slideMenuStyle = 2130771971;
        public static final int style = 2130771986;
        public static final int unit = 2130772058;
        public static final int unselectedAlpha = 2130771975;
        public static final int unselectedSaturation = 2130771976;
        public static final int unselectedScale = 2130771977;
    }

    public static final class color {
        public static final int COMMON_FONT_COLOR_BLACK = 2131230720;
        public static final int COMMON_FONT_COLOR_GRAY = 2131230721;
        public static final int COMMON_FONT_COLOR_GREEN = 2131230722;
        public static final int COMMON_FONT_COLOR_RED = 2131230723;
        public static final int COMMON_FONT_COLOR_WHITE = 2131230724;
        public static final int holo_blue = 2131230742;
    }

    public static final class dimen {
        public static final int FONT_SIZE_15 = 2131296256;
        public static final int FONT_SIZE_16 = 2131296257;
        public static final int FONT_SIZE_20 = 2131296258;
        public static final int FONT_TEXT_LINE_SPACE = 2131296259;
        public static final int LAYOUT_CONTROL_PADDING_BOTTOM = 2131296260;
        public static final int LAYOUT_CONTROL_PADDING_LEFT = 2131296261;
        public static final int LAYOUT_CONTROL_PADDING_RIGHT = 2131296262;
        public static final int LAYOUT_CONTROL_PADDING_TOP = 2131296263;
        public static final int LAYOUT_SIZE_2 = 2131296264;
        public static final int LAYOUT_SIZE_20 = 2131296265;
        public static final int LAYOUT_SIZE_28 = 2131296266;
        public static final int LAYOUT_SIZE_29 = 2131296267;
        public static final int LAYOUT_SIZE_5 = 2131296268;
        public static final int LAYOUT_SIZE_8 = 2131296269;
        public static final int activity_horizontal_margin = 2131296271;
        public static final int activity_vertical_margin = 2131296272;
    }

    public static final class drawable {
        public static final int common_clear_text_bkg = 2130837544;
        public static final int common_clear_text_btn_bkg = 2130837545;
        public static final int common_clear_text_error_bkg = 2130837546;
        public static final int common_clear_text_input_delete = 2130837547;
        public static final int common_clear_text_input_delete_disabled = 2130837548;
        public static final int common_clear_text_input_delete_over = 2130837549;
        public static final int common_dialog_bottom_bg = 2130837550;
        public static final int common_dialog_button = 2130837551;
        public static final int common_dialog_button_clicked = 2130837552;
        public static final int common_dialog_button_default = 2130837553;
        public static final int common_dialog_button_disable = 2130837554;
        public static final int common_dialog_content_bg = 2130837555;
        public static final int common_dialog_title_bg = 2130837556;
        public static final int common_dialog_title_icon = 2130837557;
        public static final int common_input_field_bkg = 2130837558;
        public static final int common_inputfield_bkg = 2130837559;
        public static final int common_inputfield_disable_bkg = 2130837560;
        public static final int common_inputfield_error_bkg = 2130837561;
        public static final int common_inputfield_focus_bkg = 2130837562;
        public static final int fleet = 2130837591;
        public static final int ic_launcher = 2130837597;
        public static final int loading01 = 2130837641;
        public static final int style_pop = 2130837828;
        public static final int transparent = 2130837836;
    }

    public static final class id {
        public static final int accordion = 2131361804;
        public static final int action_settings = 2131362347;
        public static final int apidemo_bitmap_manager_listview = 2131362016;
        public static final int apidemo_listview = 2131361842;
        public static final int apidemp_item_tv = 2131362018;
        public static final int auto = 2131361801;
        public static final int clear = 2131362024;
        public static final int common_clear_button = 2131362026;
        public static final int common_dialog_alert_btn_ok = 2131362037;
        public static final int common_dialog_alert_layout = 2131362036;
        public static final int common_dialog_confirm_btn_no = 2131362035;
        public static final int common_dialog_confirm_btn_ok = 2131362034;
        public static final int common_dialog_confirm_layout = 2131362033;
        public static final int common_dialog_content = 2131362029;
        public static final int common_dialog_content_text = 2131362031;
        public static final int common_dialog_countdown_text = 2131362032;
        public static final int common_dialog_title_text = 2131362028;
        public static final int common_dialog_view_layout = 2131362027;
        public static final int common_setting_seekbar = 2131362039;
        public static final int common_setting_textview = 2131362038;
        public static final int common_text_edit = 2131362025;
        public static final int content = 2131361827;
        public static final int cubein = 2131361805;
        public static final int cubeout = 2131361806;
        public static final int edit_text_view = 2131362023;
        public static final int fliphorizontal = 2131361807;
        public static final int flipvertical = 2131361808;
        public static final int grid_item_imageview = 2131362017;
        public static final int gv = 2131361921;
        public static final int left = 2131361825;
        public static final int primaryMenu = 2131361828;
        public static final int ptr_id_header = 2131362169;
        public static final int ptr_id_image = 2131362170;
        public static final int ptr_id_last_updated = 2131362174;
        public static final int ptr_id_spinner = 2131362171;
        public static final int ptr_id_text = 2131362173;
        public static final int ptr_id_textwrapper = 2131362172;
        public static final int right = 2131361826;
        public static final int rotatedown = 2131361809;
        public static final int rotateup = 2131361810;
        public static final int scrollView = 2131362030;
        public static final int secondaryMenu = 2131361829;
        public static final int stack = 2131361811;
        public static final int standard = 2131361812;
        public static final int tablet = 2131361813;
        public static final int title_bar_container = 2131362040;
        public static final int title_bar_left = 2131362041;
        public static final int title_bar_name = 2131362042;
        public static final int title_bar_right = 2131362043;
        public static final int view_tabview_container = 2131362340;
        public static final int view_tabview_divider = 2131362339;
        public static final int view_tabview_navigator = 2131362338;
        public static final int view_tabview_tab = 2131362337;
        public static final int wait_icon_img = 2131362044;
        public static final int wait_msg_txt = 2131362045;
        public static final int zoomin = 2131361814;
        public static final int zoomout = 2131361815;
    }

    public static final class layout {
        public static final int activity_apidemo = 2130903042;
        public static final int activity_grid = 2130903058;
        public static final int activity_main = 2130903061;
        public static final int apidemo_bitmap_manager = 2130903082;
        public static final int apidemo_grid_item = 2130903083;
        public static final int apidemo_listview_item = 2130903084;
        public static final int common_clear_text_input__inner_layout = 2130903086;
        public static final int common_clear_text_input_layout = 2130903087;
        public static final int common_dialog = 2130903088;
        public static final int common_setting_seekbar = 2130903089;
        public static final int common_title_bar = 2130903090;
        public static final int common_wait_view = 2130903091;
        public static final int ptr_header = 2130903126;
        public static final int view_tabview = 2130903181;
    }

    public static final class menu {
        public static final int main = 2131558400;
    }

    public static final class string {
        public static final int action_settings = 2131427328;
        public static final int app_name = 2131427329;
        public static final int btn_cancel = 2131427330;
        public static final int btn_ok = 2131427331;
        public static final int hello_world = 2131427354;
        public static final int ptr_last_updated = 2131427356;
        public static final int ptr_pull_to_refresh = 2131427357;
        public static final int ptr_refreshing = 2131427358;
        public static final int ptr_release_to_refresh = 2131427359;
        public static final int server_error = 2131427396;
        public static final int system_state_warn = 2131427398;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492866;
        public static final int AppTheme = 2131492867;
        public static final int common_check_delete_button_style = 2131492873;
        public static final int common_dialogue_button_style = 2131492874;
        public static final int common_dialogue_content_font_style = 2131492875;
        public static final int common_dialogue_style = 2131492876;
        public static final int common_dialogue_title_font_style = 2131492877;
        public static final int common_layout_padding_control_view = 2131492878;
        public static final int common_normal_font_style = 2131492879;
        public static final int common_padding_control_view = 2131492880;
        public static final int ptr_arrow = 2131492884;
        public static final int ptr_header = 2131492885;
        public static final int ptr_headerContainer = 2131492886;
        public static final int ptr_last_updated = 2131492887;
        public static final int ptr_spinner = 2131492888;
        public static final int ptr_text = 2131492889;
        public static final int ptr_textwrapper = 2131492890;
        public static final int title_bar_title_font_style = 2131492893;
        public static final int wait_msg_style = 2131492895;
    }

    public static final class styleable {
        public static final int ClearTextInputView_allowCharacters = 4;
        public static final int ClearTextInputView_android_inputType = 3;
        public static final int ClearTextInputView_android_maxLength = 2;
        public static final int ClearTextInputView_android_text = 1;
        public static final int ClearTextInputView_android_textColor = 0;
        public static final int FancyCoverFlow_actionDistance = 5;
        public static final int FancyCoverFlow_maxRotation = 3;
        public static final int FancyCoverFlow_scaleDownGravity = 4;
        public static final int FancyCoverFlow_unselectedAlpha = 0;
        public static final int FancyCoverFlow_unselectedSaturation = 1;
        public static final int FancyCoverFlow_unselectedScale = 2;
        public static final int JazzyViewPager_fadeEnabled = 1;
        public static final int JazzyViewPager_outlineColor = 3;
        public static final int JazzyViewPager_outlineEnabled = 2;
        public static final int JazzyViewPager_style = 0;
        public static final int SlideMenu_Layout_layout_role = 0;
        public static final int SlideMenu_primaryShadowDrawable = 2;
        public static final int SlideMenu_primaryShadowWidth = 0;
        public static final int SlideMenu_secondaryShadowWidth = 1;
        public static final int SlideMenu_sencondaryShadowDrawable = 3;
        public static final int SlideMenu_slideDirection = 4;
        public static final int common_setting_seekbar_max = 0;
        public static final int common_setting_seekbar_min = 1;
        public static final int common_setting_seekbar_unit = 2;
        public static final int[] ClearTextInputView = {android.R.attr.textColor, android.R.attr.text, android.R.attr.maxLength, android.R.attr.inputType, R.attr.allowCharacters};
        public static final int[] FancyCoverFlow = {R.attr.unselectedAlpha, R.attr.unselectedSaturation, R.attr.unselectedScale, R.attr.maxRotation, R.attr.scaleDownGravity, R.attr.actionDistance};
        public static final int[] JazzyViewPager = {R.attr.style, R.attr.fadeEnabled, R.attr.outlineEnabled, R.attr.outlineColor};
        public static final int[] SlideMenu = {R.attr.primaryShadowWidth, R.attr.secondaryShadowWidth, R.attr.primaryShadowDrawable, R.attr.sencondaryShadowDrawable, R.attr.slideDirection};
        public static final int[] SlideMenu_Layout = {R.attr.layout_role};
        public static final int[] common_setting_seekbar = {R.attr.max, R.attr.min, R.attr.unit};
    }
}
