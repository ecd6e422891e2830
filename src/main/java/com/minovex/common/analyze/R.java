package com.minovex.common.analyze;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f040053;  //SignIn
        public static final int circleCrop = 0x7f04006a;  //Loading
        public static final int colorScheme = 0x7f040080; //SignIn

        public static final int font = 0x7f0400cb;
        public static final int fontProviderAuthority = 0x7f0400cd;
        public static final int fontProviderCerts = 0x7f0400ce;
        public static final int fontProviderFetchStrategy = 0x7f0400cf;
        public static final int fontProviderFetchTimeout = 0x7f0400d0;
        public static final int fontProviderPackage = 0x7f0400d1;
        public static final int fontProviderQuery = 0x7f0400d2;
        public static final int fontStyle = 0x7f0400d3;
        public static final int fontWeight = 0x7f0400d4;


        public static final int imageAspectRatio = 0x7f0400e6;   //Loading
        public static final int imageAspectRatioAdjust = 0x7f0400e7;  //Loading
        public static final int scopeUris = 0x7f040191;  //SignIn
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }
    public static final class string {

        public static final int app_name=0x7f0f001e;

        public static final int common_google_play_services_enable_button=0x7f0f003d;
        public static final int common_google_play_services_enable_text=0x7f0f003e;
        public static final int common_google_play_services_enable_title=0x7f0f003f;
        public static final int common_google_play_services_install_button=0x7f0f0040;
        public static final int common_google_play_services_install_text=0x7f0f0041;
        public static final int common_google_play_services_install_title=0x7f0f0042;
        public static final int common_google_play_services_notification_channel_name=0x7f0f0043;
        public static final int common_google_play_services_notification_ticker=0x7f0f0044;
        public static final int common_google_play_services_unknown_issue=0x7f0f0045;

        public static final int common_google_play_services_unsupported_text=0x7f0f0046;
        public static final int common_google_play_services_update_button=0x7f0f0047;
        public static final int common_google_play_services_update_text=0x7f0f0048;
        public static final int common_google_play_services_update_title=0x7f0f0049;
        public static final int common_google_play_services_updating_text=0x7f0f004a;
        public static final int common_google_play_services_wear_update_text=0x7f0f004b;
        public static final int common_open_on_phone=0x7f0f004c;
        public static final int common_signin_button_text=0x7f0f004d;
        public static final int common_signin_button_text_long=0x7f0f004e;

        public static final int status_bar_notification_info_overflow=0x7f0f011b;

    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification=0x7f100119;
        public static final int TextAppearance_Compat_Notification_Info=0x7f10011a;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f10011b;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f10011c;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f10011d;
        public static final int TextAppearance_Compat_Notification_Media=0x7f10011e;
        public static final int TextAppearance_Compat_Notification_Time=0x7f10011f;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f100120;
        public static final int TextAppearance_Compat_Notification_Title=0x7f100121;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f100122;
        public static final int Widget_Compat_NotificationActionContainer=0x7f10019f;
        public static final int Widget_Compat_NotificationActionText=0x7f1001a0;
    }
    public static final class styleable {

        public static final int[] FontFamilyFont={ 0x01010532, 0x01010533, 0x0101053f, 0x7f0400cb, 0x7f0400d3, 0x7f0400d4 };

        public static final int[] LoadingImageView={ 0x7f04006a, 0x7f0400e6, 0x7f0400e7 };

        public static final int[] SignInButton={ 0x7f040053, 0x7f040080, 0x7f040191 };

        public static final int FontFamilyFont_android_font=0;
        public static final int FontFamilyFont_android_fontWeight=1;
        public static final int FontFamilyFont_android_fontStyle=2;
        public static final int FontFamilyFont_font=3;
        public static final int FontFamilyFont_fontStyle=4;
        public static final int FontFamilyFont_fontWeight=5;
        public static final int LoadingImageView_circleCrop=0;
        public static final int LoadingImageView_imageAspectRatio=1;
        public static final int LoadingImageView_imageAspectRatioAdjust=2;
        public static final int SignInButton_buttonSize=0;
        public static final int SignInButton_colorScheme=1;
        public static final int SignInButton_scopeUris=2;
        public static final int[] FontFamily={ 0x7f0400cd, 0x7f0400ce, 0x7f0400cf, 0x7f0400d0, 0x7f0400d1, 0x7f0400d2 };

        public static final int FontFamily_fontProviderAuthority=0;
        public static final int FontFamily_fontProviderCerts=1;
        public static final int FontFamily_fontProviderFetchStrategy=2;
        public static final int FontFamily_fontProviderFetchTimeout=3;
        public static final int FontFamily_fontProviderPackage=4;
        public static final int FontFamily_fontProviderQuery=5;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f0b0004;
        public static final int google_play_services_version=0x7f0b0007;


        public static final int status_bar_notification_info_maxnum=0x7f0b000a;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark=0x7f06005e;
        public static final int common_google_signin_btn_text_dark_default=0x7f06005f;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f060060;
        public static final int common_google_signin_btn_text_dark_focused=0x7f060061;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f060062;
        public static final int common_google_signin_btn_text_light=0x7f060063;
        public static final int common_google_signin_btn_text_light_default=0x7f060064;
        public static final int common_google_signin_btn_text_light_disabled=0x7f060065;
        public static final int common_google_signin_btn_text_light_focused=0x7f060066;
        public static final int common_google_signin_btn_text_light_pressed=0x7f060067;
        public static final int common_google_signin_btn_tint=0x7f060068;
        public static final int notification_action_color_filter=0x7f06009e;
        public static final int notification_icon_bg_color=0x7f06009f;
        public static final int notification_material_background_media_default_color=0x7f0600a0;
        public static final int primary_text_default_material_dark=0x7f0600a6;
        public static final int ripple_material_light=0x7f0600ab;
        public static final int secondary_text_default_material_dark=0x7f0600ac;

        public static final int secondary_text_default_material_light=0x7f0600ad;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material=0x7f070085;
        public static final int compat_button_inset_vertical_material=0x7f070086;
        public static final int compat_button_padding_horizontal_material=0x7f070087;
        public static final int compat_button_padding_vertical_material=0x7f070088;
        public static final int compat_control_corner_material=0x7f070089;
        public static final int notification_action_icon_size=0x7f0700fd;
        public static final int notification_action_text_size=0x7f0700fe;
        public static final int notification_big_circle_margin=0x7f0700ff;
        public static final int notification_content_margin_start=0x7f070100;
        public static final int notification_large_icon_height=0x7f070101;
        public static final int notification_large_icon_width=0x7f070102;
        public static final int notification_main_column_padding_top=0x7f070103;
        public static final int notification_media_narrow_margin=0x7f070104;
        public static final int notification_right_icon_size=0x7f070105;
        public static final int notification_right_side_padding_top=0x7f070106;
        public static final int notification_small_icon_background_padding=0x7f070107;
        public static final int notification_small_icon_size_as_large=0x7f070108;
        public static final int notification_subtext_size=0x7f070109;
        public static final int notification_top_pad=0x7f07010a;
        public static final int notification_top_pad_large_text=0x7f07010b;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f0800c6;
        public static final int common_google_signin_btn_icon_dark=0x7f0800c7;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f0800c8;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f0800c9;
        public static final int common_google_signin_btn_icon_dark_normal_background=0x7f0800ca;
        public static final int common_google_signin_btn_icon_disabled=0x7f0800cb;
        public static final int common_google_signin_btn_icon_light=0x7f0800cc;
        public static final int common_google_signin_btn_icon_light_focused=0x7f0800cd;
        public static final int common_google_signin_btn_icon_light_normal=0x7f0800ce;
        public static final int common_google_signin_btn_icon_light_normal_background=0x7f0800cf;
        public static final int common_google_signin_btn_text_dark=0x7f0800d0;
        public static final int common_google_signin_btn_text_dark_focused=0x7f0800d1;
        public static final int common_google_signin_btn_text_dark_normal=0x7f0800d2;
        public static final int common_google_signin_btn_text_dark_normal_background=0x7f0800d3;
        public static final int common_google_signin_btn_text_disabled=0x7f0800d4;
        public static final int common_google_signin_btn_text_light=0x7f0800d5;
        public static final int common_google_signin_btn_text_light_focused=0x7f0800d6;
        public static final int common_google_signin_btn_text_light_normal=0x7f0800d7;
        public static final int common_google_signin_btn_text_light_normal_background=0x7f0800d8;
        public static final int googleg_disabled_color_18=0x7f0800e4;
        public static final int googleg_standard_color_18=0x7f0800e5;
        public static final int notification_action_background=0x7f080189;
        public static final int notification_bg=0x7f08018b;
        public static final int notification_bg_low=0x7f08018c;
        public static final int notification_bg_low_normal=0x7f08018d;
        public static final int notification_bg_low_pressed=0x7f08018e;
        public static final int notification_bg_normal=0x7f08018f;
        public static final int notification_bg_normal_pressed=0x7f080190;
        public static final int notification_icon_background=0x7f080191;
        public static final int notification_template_icon_bg=0x7f080192;
        public static final int notification_template_icon_low_bg=0x7f080193;
        public static final int notification_tile_bg=0x7f080194;
        public static final int notify_panel_notification_icon_bg=0x7f080195;

    }
    public static final class id {
        public static final int action0=0x7f0a0006;
        public static final int action_container=0x7f0a000e;
        public static final int action_divider=0x7f0a0010;
        public static final int action_image=0x7f0a0011;
        public static final int action_text=0x7f0a0017;
        public static final int actions=0x7f0a0018;
        public static final int adjust_height=0x7f0a001c;

        public static final int adjust_width=0x7f0a001d;
        public static final int async=0x7f0a0023;
        public static final int auto=0x7f0a0024;
        public static final int blocking=0x7f0a002d;

        public static final int cancel_action=0x7f0a0048;
        public static final int chronometer=0x7f0a0052;
        public static final int dark=0x7f0a0071;

        public static final int end_padder=0x7f0a0088;
        public static final int forever=0x7f0a009b;
        public static final int icon=0x7f0a00a5;
        public static final int icon_group=0x7f0a00a7;

        public static final int icon_only=0x7f0a00a8;
        public static final int info=0x7f0a00b9;
        public static final int italic=0x7f0a00bc;

        public static final int light=0x7f0a00de;
        public static final int line1=0x7f0a00e0;
        public static final int line3=0x7f0a00e2;
        public static final int media_actions=0x7f0a0115;
        public static final int none=0x7f0a0126;

        public static final int normal=0x7f0a0127;
        public static final int notification_background=0x7f0a0128;
        public static final int notification_main_column=0x7f0a0129;
        public static final int notification_main_column_container=0x7f0a012a;

        public static final int right_icon=0x7f0a015a;
        public static final int right_side=0x7f0a015b;
        public static final int standard=0x7f0a0190;
        public static final int status_bar_latest_event_content=0x7f0a0193;

        public static final int tag_transition_group=0x7f0a01a6;
        public static final int text=0x7f0a01a7;
        public static final int text2=0x7f0a01a9;
        public static final int time=0x7f0a01b2;

        public static final int title=0x7f0a01b8;
        public static final int wide=0x7f0a01e7;

    }
    public static final class layout {
        public static final int notification_action=0x7f0d009a;
        public static final int notification_action_tombstone=0x7f0d009b;
        public static final int notification_media_action=0x7f0d009c;

        public static final int notification_media_cancel_action=0x7f0d009d;
        public static final int notification_template_big_media=0x7f0d009e;
        public static final int notification_template_big_media_custom=0x7f0d009f;
        public static final int notification_template_big_media_narrow=0x7f0d00a0;
        public static final int notification_template_big_media_narrow_custom=0x7f0d00a1;
        public static final int notification_template_custom_big=0x7f0d00a2;
        public static final int notification_template_icon_group=0x7f0d00a3;
        public static final int notification_template_lines_media=0x7f0d00a4;
        public static final int notification_template_media=0x7f0d00a5;
        public static final int notification_template_media_custom=0x7f0d00a6;

        public static final int notification_template_part_chronometer=0x7f0d00a7;
        public static final int notification_template_part_time=0x7f0d00a8;
    }
}
