package com.calvifen.common.analytics;

public final class R {
    public static final class attr {
        public static final int cameraBearing = 2130772081;
        public static final int cameraTargetLat = 2130772082;
        public static final int cameraTargetLng = 2130772083;
        public static final int cameraTilt = 2130772084;
        public static final int cameraZoom = 2130772085;
        public static final int circleCrop = 2130772079;
        public static final int imageAspectRatio = 2130772078;
        public static final int imageAspectRatioAdjust = 2130772077;
        public static final int liteMode = 2130772086;
        public static final int mapType = 2130772080;
        public static final int uiCompass = 2130772087;
        public static final int uiMapToolbar = 2130772095;
        public static final int uiRotateGestures = 2130772088;
        public static final int uiScrollGestures = 2130772089;
        public static final int uiTiltGestures = 2130772090;
        public static final int uiZoomControls = 2130772091;
        public static final int uiZoomGestures = 2130772092;
        public static final int useViewLifecycle = 2130772093;
        public static final int zOrderOnTop = 2130772094;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 2131296269;
        public static final int ga_reportUncaughtExceptions = 2131296270;
    }
    public static final class color {
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837682;
        public static final int common_ic_googleplayservices = 2130837703;
    }
    public static final class id {
        public static final int adjust_height = 2131558510;
        public static final int adjust_width = 2131558511;
        public static final int hybrid = 2131558512;
        public static final int none = 2131558477;
        public static final int normal = 2131558483;
        public static final int satellite = 2131558513;
        public static final int terrain = 2131558514;
        public static final int wrap_content = 2131558543;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131492881;
    }
    public static final class raw {
        public static final int gtm_analytics = 2131034122;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button = 2131099668;
        public static final int common_google_play_services_enable_text = 2131099669;
        public static final int common_google_play_services_enable_title = 2131099670;
        public static final int common_google_play_services_install_button = 2131099671;
        public static final int common_google_play_services_install_text_phone = 2131099672;
        public static final int common_google_play_services_install_text_tablet = 2131099673;
        public static final int common_google_play_services_install_title = 2131099674;
        public static final int common_google_play_services_notification_ticker = 2131099675;
        public static final int common_google_play_services_unknown_issue = 2131099676;
        public static final int common_google_play_services_unsupported_text = 2131099677;
        public static final int common_google_play_services_unsupported_title = 2131099678;
        public static final int common_google_play_services_update_button = 2131099679;
        public static final int common_google_play_services_update_text = 2131099680;
        public static final int common_google_play_services_update_title = 2131099681;
        public static final int common_open_on_phone = 2131099685;
        public static final int common_signin_button_text = 2131099686;
        public static final int common_signin_button_text_long = 2131099687;
        public static final int ga_action_delivered = 2131099822;
        public static final int ga_action_opened = 2131099823;
        public static final int ga_category_notification = 2131099824;
        public static final int ga_trackingId = 2131099747;
    }
    public static final class style {
    }
    public static final class styleable {
        public static final int[] LoadingImageView;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] MapAttrs;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        static {
            LoadingImageView = new int[] {
                2130772077, 2130772078, 2130772079
            };
            MapAttrs = new int[] {
                2130772080, 2130772081, 2130772082, 2130772083,
                2130772084, 2130772085, 2130772086, 2130772087,
                2130772088, 2130772089, 2130772090, 2130772091,
                2130772092, 2130772093, 2130772094, 2130772095,
                2130772096, 2130772097, 2130772098, 2130772099,
                2130772100, 2130772101, 2130772102
            };
        }
    }
}
