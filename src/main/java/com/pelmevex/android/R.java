package com.pelmevex.android;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class R {
    public static final class attr {
        public static int adSize = 2130771968;
        public static int adSizes = 2130771969;
        public static int adUnitId = 2130771970;
        public static int buttonSize = 2130771974;
        public static int circleCrop = 2130771973;
        public static int colorScheme = 2130771975;
        public static int imageAspectRatio = 2130771972;
        public static int imageAspectRatioAdjust = 2130771971;
        public static int scopeUris = 2130771976;

        static {
            Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/R$attr;-><clinit>()V");
            if (DexBridge.isSDKEnabled("com.pelmevex.android")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/R$attr;-><clinit>()V");
                safedk_R$attr_clinit();
                instance.stopMeasure("Lcom/pelmevex/android/R$attr;-><clinit>()V");
            }
        }

        static void safedk_R$attr_clinit() {}
    }

    public static final class color {
        public static int common_google_signin_btn_text_dark = 2130968584;
        public static int common_google_signin_btn_text_dark_default = 2130968576;
        public static int common_google_signin_btn_text_dark_disabled = 2130968577;
        public static int common_google_signin_btn_text_dark_focused = 2130968578;
        public static int common_google_signin_btn_text_dark_pressed = 2130968579;
        public static int common_google_signin_btn_text_light = 2130968585;
        public static int common_google_signin_btn_text_light_default = 2130968580;
        public static int common_google_signin_btn_text_light_disabled = 2130968581;
        public static int common_google_signin_btn_text_light_focused = 2130968582;
        public static int common_google_signin_btn_text_light_pressed = 2130968583;

        static {
            Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/R$color;-><clinit>()V");
            if (DexBridge.isSDKEnabled("com.pelmevex.android")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/R$color;-><clinit>()V");
                safedk_R$color_clinit();
                instance.stopMeasure("Lcom/pelmevex/android/R$color;-><clinit>()V");
            }
        }

        static void safedk_R$color_clinit() {}
    }

    public static final class drawable {
        public static int common_full_open_on_phone = 2130837504;
        public static int common_google_signin_btn_icon_dark = 2130837505;
        public static int common_google_signin_btn_icon_dark_disabled = 2130837506;
        public static int common_google_signin_btn_icon_dark_focused = 2130837507;
        public static int common_google_signin_btn_icon_dark_normal = 2130837508;
        public static int common_google_signin_btn_icon_dark_pressed = 2130837509;
        public static int common_google_signin_btn_icon_light = 2130837510;
        public static int common_google_signin_btn_icon_light_disabled = 2130837511;
        public static int common_google_signin_btn_icon_light_focused = 2130837512;
        public static int common_google_signin_btn_icon_light_normal = 2130837513;
        public static int common_google_signin_btn_icon_light_pressed = 2130837514;
        public static int common_google_signin_btn_text_dark = 2130837515;
        public static int common_google_signin_btn_text_dark_disabled = 2130837516;
        public static int common_google_signin_btn_text_dark_focused = 2130837517;
        public static int common_google_signin_btn_text_dark_normal = 2130837518;
        public static int common_google_signin_btn_text_dark_pressed = 2130837519;
        public static int common_google_signin_btn_text_light = 2130837520;
        public static int common_google_signin_btn_text_light_disabled = 2130837521;
        public static int common_google_signin_btn_text_light_focused = 2130837522;
        public static int common_google_signin_btn_text_light_normal = 2130837523;
        public static int common_google_signin_btn_text_light_pressed = 2130837524;
        public static int common_ic_googleplayservices = 2130837525;

        static {
            Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/R$drawable;-><clinit>()V");
            if (DexBridge.isSDKEnabled("com.pelmevex.android")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/R$drawable;-><clinit>()V");
                safedk_R$drawable_clinit();
                instance.stopMeasure("Lcom/pelmevex/android/R$drawable;-><clinit>()V");
            }
        }

        static void safedk_R$drawable_clinit() {}
    }

    public static final class id {
        public static int adjust_height = 2131165184;
        public static int adjust_width = 2131165185;
        public static int auto = 2131165190;
        public static int dark = 2131165191;
        public static int icon_only = 2131165187;
        public static int light = 2131165192;
        public static int none = 2131165186;
        public static int standard = 2131165188;
        public static int wide = 2131165189;

        static {
            Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/R$id;-><clinit>()V");
            if (DexBridge.isSDKEnabled("com.pelmevex.android")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/R$id;-><clinit>()V");
                safedk_R$id_clinit();
                instance.stopMeasure("Lcom/pelmevex/android/R$id;-><clinit>()V");
            }
        }

        static void safedk_R$id_clinit() {}
    }

    public static final class integer {
        public static int google_play_services_version = 2131034112;

        static {
            Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/R$integer;-><clinit>()V");
            if (DexBridge.isSDKEnabled("com.pelmevex.android")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/R$integer;-><clinit>()V");
                safedk_R$integer_clinit();
                instance.stopMeasure("Lcom/pelmevex/android/R$integer;-><clinit>()V");
            }
        }

        static void safedk_R$integer_clinit() {}
    }

    public static final class string {
        public static int accept = 2130903060;
        public static int common_google_play_services_enable_button = 2130903040;
        public static int common_google_play_services_enable_text = 2130903041;
        public static int common_google_play_services_enable_title = 2130903042;
        public static int common_google_play_services_install_button = 2130903043;
        public static int common_google_play_services_install_text_phone = 2130903044;
        public static int common_google_play_services_install_text_tablet = 2130903045;
        public static int common_google_play_services_install_title = 2130903046;
        public static int common_google_play_services_notification_ticker = 2130903047;
        public static int common_google_play_services_unknown_issue = 2130903048;
        public static int common_google_play_services_unsupported_text = 2130903049;
        public static int common_google_play_services_unsupported_title = 2130903050;
        public static int common_google_play_services_update_button = 2130903051;
        public static int common_google_play_services_update_text = 2130903052;
        public static int common_google_play_services_update_title = 2130903053;
        public static int common_google_play_services_updating_text = 2130903054;
        public static int common_google_play_services_updating_title = 2130903055;
        public static int common_google_play_services_wear_update_text = 2130903056;
        public static int common_open_on_phone = 2130903057;
        public static int common_signin_button_text = 2130903058;
        public static int common_signin_button_text_long = 2130903059;
        public static int create_calendar_message = 2130903061;
        public static int create_calendar_title = 2130903062;
        public static int debug_menu_ad_information = 2130903063;
        public static int debug_menu_creative_preview = 2130903064;
        public static int debug_menu_title = 2130903065;
        public static int debug_menu_troubleshooting = 2130903066;
        public static int decline = 2130903067;
        public static int store_picture_message = 2130903068;
        public static int store_picture_title = 2130903069;

        static {
            Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/R$string;-><clinit>()V");
            if (DexBridge.isSDKEnabled("com.pelmevex.android")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/R$string;-><clinit>()V");
                safedk_R$string_clinit();
                instance.stopMeasure("Lcom/pelmevex/android/R$string;-><clinit>()V");
            }
        }

        static void safedk_R$string_clinit() {}
    }

    public static final class style {
        public static int Theme_IAPTheme = 2131099648;

        static {
            Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/R$style;-><clinit>()V");
            if (DexBridge.isSDKEnabled("com.pelmevex.android")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/R$style;-><clinit>()V");
                safedk_R$style_clinit();
                instance.stopMeasure("Lcom/pelmevex/android/R$style;-><clinit>()V");
            }
        }

        static void safedk_R$style_clinit() {}
    }

    public static final class styleable {
        // Filled in by the static initializer
        public static int[] AdsAttrs = null;
        public static int AdsAttrs_adSize;
        public static int AdsAttrs_adSizes;
        public static int AdsAttrs_adUnitId;
        public static int[] LoadingImageView = null;
        public static int LoadingImageView_circleCrop;
        public static int LoadingImageView_imageAspectRatio;
        public static int LoadingImageView_imageAspectRatioAdjust;
        public static int[] SignInButton = null;
        public static int SignInButton_buttonSize;
        public static int SignInButton_colorScheme;
        public static int SignInButton_scopeUris;

        static {
            Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/R$styleable;-><clinit>()V");
            if (DexBridge.isSDKEnabled("com.pelmevex.android")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/R$styleable;-><clinit>()V");
                safedk_R$styleable_clinit();
                instance.stopMeasure("Lcom/pelmevex/android/R$styleable;-><clinit>()V");
            } else {
                safedk_R$styleable_clinit();
            }
        }

        static void safedk_R$styleable_clinit() {
            AdsAttrs = new int[]{2130771968, 2130771969, 2130771970};
            AdsAttrs_adSize = 0;
            AdsAttrs_adSizes = 1;
            AdsAttrs_adUnitId = 2;
            LoadingImageView = new int[]{2130771971, 2130771972, 2130771973};
            LoadingImageView_circleCrop = 2;
            LoadingImageView_imageAspectRatio = 1;
            LoadingImageView_imageAspectRatioAdjust = 0;
            SignInButton = new int[]{2130771974, 2130771975, 2130771976};
            SignInButton_buttonSize = 0;
            SignInButton_colorScheme = 1;
            SignInButton_scopeUris = 2;
        }
    }
}
