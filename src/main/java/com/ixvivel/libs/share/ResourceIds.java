/*
 * Gathers integer resource ids as compile-time constants, sorted into four nested holder classes
 * by kind: views, layouts, drawables and styles. Nothing is computed or looked up at run time.
 * Each field is a literal, so the Java compiler copies its value into every class that reads it,
 * and a changed value only reaches callers once they are recompiled. Across all four classes no
 * two constants share a value, and each class keeps its values in its own numeric range.
 */
package com.ixvivel.libs.share;

/**
 * Acts only as a namespace. It declares no fields or methods of its own, and the nested classes
 * are static, so a value is reached as ResourceIds.ViewIds.title without any instance.
 */
public final class ResourceIds {

    /**
     * View ids. Every value lies between 2131623955 and 2131626604, above every style id and far
     * above every layout and drawable id, so a view id can never equal an id from another holder
     * class.
     */
    public static final class ViewIds {
        public static final int action0 = 2131626007;
        public static final int action_container = 2131626000;
        public static final int action_divider = 2131626011;
        public static final int action_image = 2131626001;
        public static final int action_text = 2131626002;
        public static final int actions = 2131626020;
        /**
         * The two adapter_share_selector ids take consecutive values, 2131625662 and 2131625663.
         * Keep any new constant distinct from all existing ones so each value still maps back to a
         * single name.
         */
        public static final int adapter_share_selector_iv_icon = 2131625662;
        public static final int adapter_share_selector_tv_title = 2131625663;
        public static final int async = 2131624077;
        public static final int blocking = 2131624078;
        public static final int cancel_action = 2131626008;
        public static final int chronometer = 2131626016;
        /**
         * Source order is not value order here: progress is 2131625792, progress_iv 2131625793 and
         * cancel 2131625794. Look each id up by name, never by its position in the list.
         */
        public static final int dialog_download_layout_cancel = 2131625794;
        public static final int dialog_download_layout_progress = 2131625792;
        public static final int dialog_download_layout_progress_iv = 2131625793;
        public static final int dialog_prompt_btn_cancel = 2131625833;
        public static final int dialog_prompt_btn_ok = 2131625834;
        public static final int dialog_prompt_btn_space = 2131625755;
        /**
         * The simple name dialog_prompt_layout also appears in LayoutIds with a different value
         * (2131625830 here, 2130968957 there). Callers must qualify it with its holder class,
         * because a static import of both would make the bare name ambiguous.
         */
        public static final int dialog_prompt_layout = 2131625830;
        public static final int dialog_prompt_tv_msg = 2131625832;
        public static final int dialog_prompt_tv_title = 2131625831;
        /**
         * The five dialog_share_selector ids take the consecutive values 2131625853 (tv_title)
         * through 2131625857 (btn_cancle), listed here in a different order from their values.
         */
        public static final int dialog_share_selector_btn_cancle = 2131625857;
        public static final int dialog_share_selector_gv_selector = 2131625856;
        public static final int dialog_share_selector_layout_first_line = 2131625855;
        public static final int dialog_share_selector_line = 2131625854;
        public static final int dialog_share_selector_tv_title = 2131625853;
        public static final int end_padder = 2131626022;
        public static final int forever = 2131624079;
        public static final int icon = 2131624128;
        public static final int icon_group = 2131626021;
        public static final int info = 2131626017;
        public static final int italic = 2131624080;
        public static final int line1 = 2131623955;
        public static final int line3 = 2131623956;
        public static final int load_bar = 2131626601;
        public static final int media_actions = 2131626010;
        public static final int normal = 2131624054;
        public static final int notification_background = 2131626019;
        public static final int notification_main_column = 2131626013;
        public static final int notification_main_column_container = 2131626012;
        public static final int retry_btn = 2131626604;
        public static final int retry_layout = 2131626602;
        public static final int retry_title = 2131626603;
        public static final int right_icon = 2131626018;
        public static final int right_side = 2131626014;
        public static final int status_bar_latest_event_content = 2131626009;
        public static final int tag_transition_group = 2131624026;
        public static final int text = 2131624028;
        public static final int text2 = 2131624029;
        public static final int time = 2131626015;
        public static final int title = 2131624030;
        public static final int title_layout = 2131626597;
        public static final int title_left_btn = 2131626598;
        public static final int title_text = 2131626599;
        public static final int web_view = 2131626600;
    }

    /**
     * Layout ids. Values run from 2130968905 to 2130969256, which is above every drawable id and
     * below every style and view id.
     */
    public static final class LayoutIds {
        public static final int notification_action = 2130968998;
        public static final int notification_action_tombstone = 2130968999;
        public static final int notification_media_action = 2130969001;
        public static final int notification_media_cancel_action = 2130969002;
        public static final int notification_template_big_media = 2130969003;
        public static final int notification_template_big_media_custom = 2130969004;
        public static final int notification_template_big_media_narrow = 2130969005;
        public static final int notification_template_big_media_narrow_custom = 2130969006;
        public static final int notification_template_custom_big = 2130969007;
        public static final int notification_template_icon_group = 2130969008;
        public static final int notification_template_lines_media = 2130969009;
        public static final int notification_template_media = 2130969010;
        public static final int notification_template_media_custom = 2130969011;
        public static final int notification_template_part_chronometer = 2130969012;
        public static final int notification_template_part_time = 2130969013;
        /**
         * The entries after the notification block follow neither name nor value order. Find a
         * layout by its name, not by its place in this list.
         */
        public static final int adapter_share_selector_layout = 2130968905;
        public static final int webo_web_layout = 2130969256;
        public static final int dialog_download_layout = 2130968945;
        public static final int dialog_prompt_layout = 2130968957;
        public static final int dialog_share_selector_layout = 2130968965;
    }

    /**
     * Drawable ids, the lowest range in the file (2130837611 to 2130839176). The block after the
     * blank line is set apart only visually; it belongs to the same class and is reached as
     * ResourceIds.DrawableIds.ic_qq and so on.
     */
    public static final class DrawableIds {
        public static final int bg_corner8_white_dialog = 2130837611;
        public static final int ic_launcher = 2130838268;
        public static final int ic_launcher_round = 2130838271;
        public static final int notification_action_background = 2130838534;
        public static final int notification_bg = 2130838535;
        public static final int notification_bg_low = 2130838536;
        public static final int notification_bg_low_normal = 2130838537;
        public static final int notification_bg_low_pressed = 2130838538;
        public static final int notification_bg_normal = 2130838539;
        public static final int notification_bg_normal_pressed = 2130838540;
        public static final int notification_icon_background = 2130838541;
        public static final int notification_template_icon_bg = 2130839175;
        public static final int notification_template_icon_low_bg = 2130839176;
        public static final int notification_tile_bg = 2130838542;
        public static final int notify_panel_notification_icon_bg = 2130838543;
        public static final int retry_btn_default = 2130838922;
        public static final int retry_btn_press = 2130838923;
        public static final int retry_btn_selector = 2130838924;
        public static final int weibosdk_common_shadow_top = 2130839172;
        public static final int weibosdk_empty_failed = 2130839173;

        public static final int ic_browser = 2130837996;
        public static final int ic_copy = 2130838133;
        public static final int ic_img_share = 2130838250;
        public static final int ic_qq = 2130838376;
        public static final int ic_qqzone = 2130838379;
        public static final int ic_sina = 2130838407;
        public static final int ic_wechat = 2130838509;
        public static final int ic_wxcircle = 2130838510;
    }

    /**
     * Style ids. They run from 2131361925 to 2131362221, a range that sits between the layout ids
     * and the view ids.
     */
    public static final class StyleIds {
        public static final int DialogStyleFullBGChange = 2131362020;
        public static final int DialogStyleNoFullBGChange = 2131362023;
        /**
         * Most _Media variants sit one above their base name, for example Info at 2131361926 and
         * Info_Media at 2131361927. Line2 and Line2_Media lie apart from the rest, at 2131362100
         * and 2131362101.
         */
        public static final int TextAppearance_Compat_Notification = 2131361925;
        public static final int TextAppearance_Compat_Notification_Info = 2131361926;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131361927;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131362100;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131362101;
        public static final int TextAppearance_Compat_Notification_Media = 2131361928;
        public static final int TextAppearance_Compat_Notification_Time = 2131361929;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131361930;
        public static final int TextAppearance_Compat_Notification_Title = 2131361931;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131361932;
        public static final int Widget_Compat_NotificationActionContainer = 2131361933;
        public static final int Widget_Compat_NotificationActionText = 2131361934;
        /**
         * Like every field here, this one is public static final, so it can be read but never
         * reassigned. To change it, edit the literal and rebuild every caller.
         */
        public static final int anim_downup_style = 2131362221;
    }
}
