package com.dorvofen.core;

public final class R {
    private R() {}

    public static final class attr {
        public static final int buttonSize = 0x7f04005c;
        public static final int circleCrop = 0x7f040080;
        public static final int colorScheme = 0x7f040097;
        public static final int imageAspectRatio = 0x7f040145;
        public static final int imageAspectRatioAdjust = 0x7f040146;
        public static final int scopeUris = 0x7f0401b8;

        private attr() {}
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f060045;
        public static final int common_google_signin_btn_text_dark_default = 0x7f060046;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f060047;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f060048;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f060049;
        public static final int common_google_signin_btn_text_light = 0x7f06004a;
        public static final int common_google_signin_btn_text_light_default = 0x7f06004b;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f06004c;
        public static final int common_google_signin_btn_text_light_focused = 0x7f06004d;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f06004e;

        private color() {}
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f080080;
        public static final int common_google_signin_btn_icon_dark = 0x7f080081;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f080082;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f080083;
        public static final int common_google_signin_btn_icon_light = 0x7f080086;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f080087;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f080088;
        public static final int common_google_signin_btn_text_dark = 0x7f08008a;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f08008b;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f08008c;
        public static final int common_google_signin_btn_text_light = 0x7f08008f;
        public static final int common_google_signin_btn_text_light_focused = 0x7f080090;
        public static final int common_google_signin_btn_text_light_normal = 0x7f080091;

        private drawable() {}
    }

    public static final class id {
        public static final int adjust_height = 0x7f090022;
        public static final int adjust_width = 0x7f090023;
        public static final int auto = 0x7f09003f;
        public static final int dark = 0x7f09008b;
        public static final int icon_only = 0x7f090109;
        public static final int light = 0x7f090123;
        public static final int none = 0x7f090145;
        public static final int standard = 0x7f0901c5;
        public static final int wide = 0x7f090213;

        private id() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0a0008;

        private integer() {}
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f110062;
        public static final int common_google_play_services_enable_text = 0x7f110063;
        public static final int common_google_play_services_enable_title = 0x7f110064;
        public static final int common_google_play_services_install_button = 0x7f110065;
        public static final int common_google_play_services_install_title = 0x7f110067;
        public static final int common_google_play_services_notification_ticker = 0x7f110069;
        public static final int common_google_play_services_unknown_issue = 0x7f11006a;
        public static final int common_google_play_services_unsupported_text = 0x7f11006b;
        public static final int common_google_play_services_update_button = 0x7f11006c;
        public static final int common_google_play_services_update_text = 0x7f11006d;
        public static final int common_google_play_services_update_title = 0x7f11006e;
        public static final int common_google_play_services_updating_text = 0x7f11006f;
        public static final int common_google_play_services_wear_update_text = 0x7f110070;
        public static final int common_open_on_phone = 0x7f110071;
        public static final int common_signin_button_text = 0x7f110072;
        public static final int common_signin_button_text_long = 0x7f110073;

        private string() {}
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {0x7f040080, 0x7f040145, 0x7f040146};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        /**
         * Attributes that can be used with a SignInButton.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #SignInButton_buttonSize com.dorvofen.core:buttonSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #SignInButton_colorScheme com.dorvofen.core:colorScheme}</code></td><td></td></tr>
         * <tr><td><code>{@link #SignInButton_scopeUris com.dorvofen.core:scopeUris}</code></td><td></td></tr>
         * </table>
         * @see #SignInButton_buttonSize
         * @see #SignInButton_colorScheme
         * @see #SignInButton_scopeUris
         */
        public static final int[] SignInButton = {0x7f04005c, 0x7f040097, 0x7f0401b8};
        /**
         * <p>This symbol is the offset where the {@link com.dorvofen.core.R.attr#buttonSize}
         * attribute's value can be found in the {@link #SignInButton} array.
         *
         * @attr name com.dorvofen.core:buttonSize
         */
        public static final int SignInButton_buttonSize = 0;
        /**
         * <p>This symbol is the offset where the {@link com.dorvofen.core.R.attr#colorScheme}
         * attribute's value can be found in the {@link #SignInButton} array.
         *
         * @attr name com.dorvofen.core:colorScheme
         */
        public static final int SignInButton_colorScheme = 1;
        /**
         * <p>This symbol is the offset where the {@link com.dorvofen.core.R.attr#scopeUris}
         * attribute's value can be found in the {@link #SignInButton} array.
         *
         * @attr name com.dorvofen.core:scopeUris
         */
        public static final int SignInButton_scopeUris = 2;

        private styleable() {}
    }
}
