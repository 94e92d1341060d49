package com.obtario.wgcode.lib;

public final class R {
    public static final class bool {
        public static final int isTablet = 2131296256;
    }

    public static final class drawable {
        public static final int notification_bg = 2130837563;
        public static final int notification_bg_low = 2130837564;
        public static final int notification_bg_low_normal = 2130837565;
        public static final int notification_bg_low_pressed = 2130837566;
        public static final int notification_bg_normal = 2130837567;
        public static final int notification_bg_normal_pressed = 2130837568;
        public static final int notification_btn_play = 2130837569;
        public static final int notification_icon_close = 2130837570;
        public static final int notification_icon_finger = 2130837571;
        public static final int notification_poster = 2130837572;
        public static final int notification_template_icon_bg = 2130837573;
    }

    public static final class id {
        public static final int chronometer = 2131427385;
        public static final int gcm_click = 2131427404;
        public static final int gcm_clickicon = 2131427405;
        public static final int gcm_clicktext = 2131427406;
        public static final int gcm_close = 2131427401;
        public static final int gcm_msg = 2131427403;
        public static final int gcm_poster = 2131427399;
        public static final int gcm_poster_layout = 2131427398;
        public static final int gcm_poster_play = 2131427400;
        public static final int gcm_title = 2131427402;
        public static final int icon = 2131427381;
        public static final int info = 2131427390;
        public static final int line1 = 2131427382;
        public static final int line3 = 2131427387;
        public static final int notification_icon = 2131427377;
        public static final int notification_subtitle = 2131427379;
        public static final int notification_title = 2131427378;
        public static final int right_icon = 2131427389;
        public static final int small_icon = 2131427391;
        public static final int status_bar_latest_event_content = 2131427380;
        public static final int text = 2131427388;
        public static final int text2 = 2131427386;
        public static final int time = 2131427384;
        public static final int title = 2131427383;
    }

    public static final class layout {
        public static final int custom_notification_item = 2130903055;
        public static final int custom_notification_item_dark = 2130903056;
        public static final int customtwo_notification_item = 2130903057;
        public static final int customtwo_notification_item_dark = 2130903058;
        public static final int image_notification_item = 2130903063;
        public static final int notification_template_part_chronometer = 2130903065;
        public static final int notification_template_part_time = 2130903066;
    }
}
