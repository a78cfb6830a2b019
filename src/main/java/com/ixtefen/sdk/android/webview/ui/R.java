package com.ixtefen.sdk.android.webview.ui;

public final class R {

    private R() {
    }

    public static final class layout {
        public static int garena_sdk_activity_webview = 2131492919;
        public static int garena_sdk_layout_horizontal_navigation_bar = 2131492920;
        public static int garena_sdk_layout_vertical_navigation_bar = 2131492921;
        public static int garena_sdk_webview_error_overlay = 2131492922;

        private layout() {
        }
    }

    public static final class id {
        public static int btn_back = 2131296341;
        public static int btn_browser = 2131296342;
        public static int btn_close = 2131296343;
        public static int btn_forward = 2131296344;
        public static int btn_refresh = 2131296345;
        public static int btn_retry = 2131296346;
        public static int error_message_desc = 2131296421;
        public static int error_message_title = 2131296422;
        public static int ic_caution = 2131296444;
        public static int navigation_bar = 2131296487;
        public static int root_bg = 2131296536;
        public static int tag_id = 2131296607;
        public static int tag_params = 2131296611;
        public static int tag_state = 2131296613;
        public static int web_view = 2131296704;

        private id() {
        }
    }

    public static final class drawable {
        public static int com_ixtefen_sdk_android_browser = 2131230846;
        public static int com_ixtefen_sdk_android_close = 2131230847;
        public static int com_ixtefen_sdk_android_left = 2131230848;
        public static int com_ixtefen_sdk_android_left_disabled = 2131230849;
        public static int com_ixtefen_sdk_android_left_enabled = 2131230850;
        public static int com_ixtefen_sdk_android_refresh = 2131230851;
        public static int com_ixtefen_sdk_android_right = 2131230852;
        public static int com_ixtefen_sdk_android_right_disabled = 2131230853;
        public static int com_ixtefen_sdk_android_right_enabled = 2131230854;
        public static int com_ixtefen_sdk_retry_btn_bg = 2131230855;
        public static int com_ixtefen_sdk_retry_close_btn_bg = 2131230856;
        public static int com_ixtefen_sdk_retry_dialog_bg = 2131230857;
        public static int com_ixtefen_sdk_retry_ic_caution = 2131230858;
        public static int com_ixtefen_sdk_retry_ic_close = 2131230859;
        public static int com_ixtefen_sdk_retry_ic_retry = 2131230860;

        private drawable() {
        }
    }

    public static final class color {
        public static int navigation_bar_non_overlay = 2131099806;
        public static int navigation_bar_overlay = 2131099807;

        private color() {
        }
    }
}
