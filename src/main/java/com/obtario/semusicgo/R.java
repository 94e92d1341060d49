package com.obtario.semusicgo;

/**
 * Wrapper class for all of the application's various resources.
 *
 */
public final class R {

    public static final class attr {
        /**
         * Indicates whether pictures are show in the results.
         */
        public static final int show_pictures = 0x7f010000;
        /**
         * Indicates whether certain fields should be displayed (boolean)
         */
        public static final int extra_fields = 0x7f010001;
        /**
         * Indicates whether the title bar should be shown or not (boolean)
         */
        public static final int show_title_bar = 0x7f010002;
        /**
         * Specifies the text to display in the title bar (string)
         */
        public static final int title_text = 0x7f010003;
        /**
         * Specifies the text to display in the done button (string)
         */
        public static final int done_button_text = 0x7f010004;
        /**
         * Specifies the drawable to use for the title bar background
         */
        public static final int title_bar_background = 0x7f010005;
        /**
         * Specifies the drawable to use for the done button background
         */
        public static final int done_button_background = 0x7f010006;
        /**
         * Indicates whether or not the friend picker allow multi select (boolean)
         */
        public static final int multi_select = 0x7f010007;
        /**
         * The radius to use for the place picker search (int, in meters)
         */
        public static final int radius_in_meters = 0x7f010008;
        /**
         * The maximum number of results to return from the place picker search (int)
         */
        public static final int results_limit = 0x7f010009;
        /**
         * The search term to use for the place picker (string)
         */
        public static final int search_text = 0x7f01000a;
        /**
         * Indicates whether the search box should be shown in the place picker (boolean)
         */
        public static final int show_search_box = 0x7f01000b;
        public static final int confirm_logout = 0x7f01000c;
        public static final int fetch_user_info = 0x7f01000d;
        public static final int login_text = 0x7f01000e;
        public static final int logout_text = 0x7f01000f;

        /**
         * The size of the profile pic you would like (enum: normal, small, large)
         */
        public static final int preset_size = 0x7f010010;
        /**
         * Indicates whether the image should appear cropped to a square if necessary (boolean)
         */
        public static final int is_cropped = 0x7f010011;

    }

    public static final class bool {
        public static final int ga_debug = 0x7f090003;
        public static final int ga_autoActivityTracking = 0x7f090001;
        public static final int ga_reportUncaughtExceptions = 0x7f090002;
        public static final int isTablet = 0x7f090000;
    }

    public static final class color {
        public static final int com_facebook_loginview_text_color = 0x7f080004;

        public static final int com_facebook_usersettingsfragment_connected_shadow_color = 0x7f080002;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color = 0x7f080003;
        public static final int com_facebook_blue = 0x7f080000;
        public static final int com_facebook_usersettingsfragment_connected_text_color = 0x7f080001;
    }

    public static final class dimen {
        public static final int com_facebook_usersettingsfragment_profile_picture_height = 0x7f050003;
        public static final int com_facebook_usersettingsfragment_profile_picture_width = 0x7f050002;
        public static final int com_facebook_profilepictureview_preset_size_large = 0x7f05000d;
        public static final int com_facebook_profilepictureview_preset_size_normal = 0x7f05000c;
        public static final int com_facebook_loginview_padding_left = 0x7f050004;
        public static final int com_facebook_loginview_padding_right = 0x7f050005;
        public static final int com_facebook_loginview_padding_top = 0x7f050006;
        public static final int com_facebook_loginview_padding_bottom = 0x7f050007;
        public static final int com_facebook_loginview_width = 0x7f050008;
        public static final int com_facebook_loginview_height = 0x7f050009;
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
        public static final int com_facebook_loginview_text_size = 0x7f05000a;

        public static final int com_facebook_profilepictureview_preset_size_small = 0x7f05000b;
    }

    public static final class drawable {
        public static final int button_background = 0x7f020001;
        public static final int com_facebook_usersettingsfragment_background_gradient = 0x7f020022;

        public static final int frame = 0x7f020026;
        public static final int bg_bar = 0x7f020000;
        public static final int com_facebook_button_check_off = 0x7f020005;
        public static final int icon_push = 0x7f02002d;
        public static final int dialog_background = 0x7f020023;
        public static final int com_facebook_icon = 0x7f02000b;
        public static final int com_facebook_button_grey_pressed = 0x7f020009;
        public static final int com_facebook_picker_top_button = 0x7f02001b;
        public static final int com_facebook_button_grey_focused = 0x7f020007;
        public static final int com_facebook_picker_list_selector = 0x7f020018;
        public static final int com_facebook_loginbutton_silver = 0x7f020012;
        public static final int com_facebook_list_section_header_background = 0x7f02000d;
        public static final int com_facebook_button_grey_normal = 0x7f020008;

        public static final int com_facebook_loginbutton_blue_normal = 0x7f020010;
        public static final int sound = 0x7f020049;

        public static final int com_facebook_button_check_on = 0x7f020006;

        public static final int com_facebook_profile_default_icon = 0x7f02001d;

        public static final int com_facebook_close = 0x7f02000a;
        public static final int com_facebook_top_background = 0x7f020020;
        public static final int icon = 0x7f020028;
        public static final int mvplayer_sound02 = 0x7f020038;
        public static final int popup = 0x7f020046;
        public static final int com_facebook_loginbutton_blue = 0x7f02000e;
        public static final int right_arrow = 0x7f020048;
        public static final int linear_background = 0x7f02002f;
        public static final int mvplayer_play = 0x7f020036;
        public static final int com_facebook_button_check = 0x7f020004;

        public static final int com_facebook_list_divider = 0x7f02000c;
        public static final int com_facebook_loginbutton_blue_focused = 0x7f02000f;
        public static final int progressbar = 0x7f020047;
        public static final int mvplayer_stop = 0x7f020039;
        public static final int cancelbtn_default_background = 0x7f020002;
        public static final int cancelbtn_selected_background = 0x7f020003;
        public static final int mvplayer_bar = 0x7f020031;
        public static final int com_facebook_top_button = 0x7f020021;
        public static final int ic_launcher = 0x7f020027;

        public static final int startpause = 0x7f02004a;
        public static final int icon_fet = 0x7f02002b;
        public static final int mvplayer_control_g = 0x7f020032;
        public static final int fet_cancelbtn_default_background = 0x7f020024;
        public static final int com_facebook_place_default_icon = 0x7f02001c;

        public static final int com_facebook_logo = 0x7f020013;
        public static final int mvplayer_do = 0x7f020034;

        public static final int com_facebook_picker_list_pressed = 0x7f020017;

        public static final int com_facebook_picker_item_background = 0x7f020014;

        public static final int com_facebook_loginbutton_blue_pressed = 0x7f020011;

        public static final int com_facebook_picker_list_focused = 0x7f020015;
        public static final int mvplayer_sound01 = 0x7f020037;

        public static final int com_facebook_picker_list_selector_background_transition = 0x7f020019;
        public static final int left_arrow = 0x7f02002e;
        public static final int fet_dialog_background = 0x7f020025;

		public static final int mvplayer_back = 0x7f020030;
		public static final int mvplayer_control_w = 0x7f020033;
		public static final int com_facebook_picker_list_longpressed = 0x7f020016;
		public static final int mvplayer_yet = 0x7f02003a;

		public static final int com_facebook_picker_list_selector_disabled = 0x7f02001a;
		public static final int icon_apbw = 0x7f020029;
		public static final int icon_apbw_push = 0x7f02002a;
		public static final int notification_btn_play = 0x7f020041;
        public static final int com_facebook_profile_picture_blank_portrait = 0x7f02001e;
        public static final int com_facebook_profile_picture_blank_square = 0x7f02001f;
        public static final int icon_fet_push = 0x7f02002c;
        public static final int mvplayer_list = 0x7f020035;
        public static final int notification_bg = 0x7f02003b;
        public static final int notification_bg_low = 0x7f02003c;
        public static final int notification_bg_low_normal = 0x7f02003d;
        public static final int notification_bg_low_pressed = 0x7f02003e;
        public static final int notification_bg_normal = 0x7f02003f;
        public static final int notification_bg_normal_pressed = 0x7f020040;
        public static final int notification_icon_close = 0x7f020042;
        public static final int notification_icon_finger = 0x7f020043;
        public static final int notification_poster = 0x7f020044;
        public static final int notification_template_icon_bg = 0x7f020045;
    }
    public static final class id {
        public static final int com_facebook_picker_checkbox = 0x7f0b0020;
        public static final int com_facebook_picker_title = 0x7f0b0023;
        public static final int com_facebook_picker_done_button = 0x7f0b0027;
        public static final int com_facebook_picker_activity_circle = 0x7f0b001d;
        public static final int com_facebook_picker_row_activity_circle = 0x7f0b001f;

        public static final int com_facebook_picker_title_bar = 0x7f0b002a;
		public static final int com_facebook_picker_checkbox_stub = 0x7f0b0024;
		public static final int com_facebook_usersettingsfragment_profile_name = 0x7f0b002f;
		public static final int com_facebook_picker_list_section_header = 0x7f0b0025;
		public static final int com_facebook_picker_list_view = 0x7f0b001c;
		public static final int com_facebook_picker_image = 0x7f0b0021;
		public static final int com_facebook_picker_profile_pic_stub = 0x7f0b0022;
		public static final int com_facebook_placepickerfragment_search_box_stub = 0x7F0B002B;
		public static final int com_facebook_login_activity_progress_bar = 0x7f0b001e;
		public static final int com_facebook_picker_top_bar = 0x7f0b0026;
		public static final int com_facebook_usersettingsfragment_login_button = 0x7F0B0030;
		public static final int com_facebook_usersettingsfragment_logo_image = 0x7F0B002E;
		public static final int com_facebook_picker_divider = 0x7f0b0028;

		public static final int com_facebook_picker_title_bar_stub = 0x7f0b0029;
        public static final int picker_subtitle = 0x7f0b002d;
        public static final int search_box = 0x7f0b002c;
        public static final int small_icon = 0x7F0B003F;
        public static final int seconds = 0x7f0b006a;
        public static final int playPause = 0x7f0b0055;
        public static final int large = 0x7f0b0000;
        public static final int normal = 0x7f0b0001;
        public static final int small = 0x7f0b0002;
        public static final int loadingLayout = 0x7f0b0003;
        public static final int progressBar1 = 0x7f0b0004;
        public static final int textView1 = 0x7f0b0005;
        public static final int updateLayout = 0x7f0b0006;
        public static final int btn_download = 0x7f0b0007;
        public static final int LinearLayout1 = 0x7f0b0008;
        public static final int playBtn = 0x7f0b0009;
        public static final int stopBtn = 0x7f0b000a;
        public static final int nextBtn = 0x7f0b000b;
        public static final int openSeekEditText = 0x7f0b000c;
        public static final int openSeekBtn = 0x7f0b000d;
        public static final int lastStateText = 0x7f0b000e;
        public static final int currentStateTitleText = 0x7f0b000f;
        public static final int stateText = 0x7f0b0010;
        public static final int downloadFileAmountText = 0x7f0b0011;
        public static final int downloadStateText = 0x7f0b0012;
        public static final int downloadNextText = 0x7f0b0013;
        public static final int durationText = 0x7f0b0014;
        public static final int playingTimeBoard = 0x7f0b0015;
        public static final int bitRateTextView = 0x7f0b0016;
        public static final int downloadBufferingText = 0x7f0b0017;
        public static final int seekBar = 0x7f0b0018;
        public static final int openFileCostTimeText = 0x7f0b0019;
        public static final int errorText = 0x7f0b001a;
        public static final int stateReportText = 0x7f0b001b;
        public static final int notification_icon = 0x7f0b0031;
        public static final int notification_title = 0x7f0b0032;
        public static final int notification_subtitle = 0x7f0b0033;
        public static final int status_bar_latest_event_content = 0x7f0b0034;
        public static final int icon = 0x7f0b0035;
        public static final int line1 = 0x7f0b0036;
        public static final int title = 0x7f0b0037;
        public static final int time = 0x7f0b0038;
        public static final int chronometer = 0x7f0b0039;
        public static final int text2 = 0x7f0b003a;
        public static final int line3 = 0x7f0b003b;
        public static final int text = 0x7f0b003c;
        public static final int right_icon = 0x7f0b003d;
        public static final int info = 0x7f0b003e;
        public static final int RL = 0x7f0b0040;
        public static final int ll = 0x7f0b0041;
        public static final int button2 = 0x7f0b0042;
        public static final int button1 = 0x7f0b0043;
        public static final int button3 = 0x7f0b0044;
        public static final int webview = 0x7f0b0045;
        public static final int gcm_poster_layout = 0x7f0b0046;
        public static final int gcm_poster = 0x7f0b0047;
        public static final int gcm_poster_play = 0x7f0b0048;
        public static final int gcm_close = 0x7f0b0049;
        public static final int gcm_title = 0x7f0b004a;
        public static final int gcm_msg = 0x7f0b004b;
        public static final int gcm_click = 0x7f0b004c;
        public static final int gcm_clickicon = 0x7f0b004d;
        public static final int gcm_clicktext = 0x7f0b004e;
        public static final int imageButton1 = 0x7f0b004f;
        public static final int notificationText = 0x7f0b0050;
        public static final int surfaceView1 = 0x7f0b0051;
        public static final int framelayout = 0x7f0b0052;
        public static final int relativeLayoutPlayBar = 0x7f0b0053;
        public static final int goBack = 0x7f0b0054;
        public static final int soundButton = 0x7f0b0056;
        public static final int list = 0x7f0b0057;
        public static final int seekBar1 = 0x7f0b0058;
        public static final int rightArrow = 0x7f0b0059;
        public static final int leftArrow = 0x7f0b005a;
        public static final int gallery1 = 0x7f0b005b;
        public static final int CenterTextViewProducer = 0x7f0b005c;
        public static final int CenterTextView = 0x7f0b005d;
        public static final int container = 0x7f0b005e;
        public static final int editText1 = 0x7f0b005f;
        public static final int Spinner01 = 0x7f0b0060;
        public static final int kindspinnner = 0x7f0b0061;
        public static final int EditText2 = 0x7f0b0062;
        public static final int Spinner02 = 0x7f0b0063;
        public static final int linearLayout = 0x7f0b0064;
        public static final int btnHD = 0x7f0b0065;
        public static final int btnSD = 0x7f0b0066;
        public static final int btnSS = 0x7f0b0067;
        public static final int btnJelly = 0x7f0b0068;
        public static final int btnAuto = 0x7f0b0069;
        public static final int SpinnerMusicChannel = 0x7f0b006b;
        public static final int btnMusicSelect = 0x7f0b006c;
        public static final int surfaceview = 0x7f0b006d;
        public static final int currentTime = 0x7f0b006e;
        public static final int linearLayout1 = 0x7f0b006f;
        public static final int version = 0x7f0b0070;
        public static final int selectMode = 0x7f0b0071;
        public static final int usingMode = 0x7f0b0072;
        public static final int videoName = 0x7f0b0073;
        public static final int status = 0x7f0b0074;
        public static final int ratio = 0x7f0b0075;
        public static final int bitrate = 0x7f0b0076;
        public static final int numStream = 0x7f0b0077;
        public static final int maxDownloadTime = 0x7f0b0078;
        public static final int AverageDownloadTime = 0x7f0b0079;
        public static final int fileSize0 = 0x7f0b007a;
        public static final int timeout = 0x7f0b007b;
        public static final int thumbnail = 0x7f0b007c;
        public static final int message = 0x7f0b007d;
        public static final int btnPlayPause = 0x7f0b007e;
        public static final int btnFastFoward = 0x7f0b007f;
        public static final int btnReplay = 0x7f0b0080;
        public static final int btnChangeChannel = 0x7f0b0081;
        public static final int progressbar = 0x7f0b0082;
        public static final int bufferPercentage = 0x7f0b0083;
    }

    public static final class layout {
        public static final int com_facebook_picker_list_section_header = 0x7f030008;
        public static final int com_facebook_picker_list_row = 0x7f030007;
        public static final int com_facebook_picker_activity_circle_row = 0x7f030004;

        public static final int com_facebook_picker_search_box = 0x7f030009;

		public static final int com_facebook_picker_title_bar_stub = 0x7F03000B;
		public static final int com_facebook_usersettingsfragment = 0x7F03000E;
		public static final int com_facebook_login_activity_layout = 0x7f030003;
		public static final int com_facebook_friendpickerfragment = 0x7F030002;
        public static final int com_facebook_picker_title_bar = 0x7f03000a;
        public static final int com_facebook_picker_image = 0x7f030006;
        public static final int videoplayer_layout = 0x7f03001e;
        public static final int dialog_progress = 0x7f030013;
        public static final int player = 0x7f03001b;
        public static final int notification = 0x7f030018;
        public static final int activity_checkupdate = 0x7f030000;
        public static final int audioplayer_layout = 0x7f030001;
        public static final int com_facebook_picker_checkbox = 0x7f030005;
        public static final int com_facebook_placepickerfragment = 0x7f03000c;
        public static final int com_facebook_placepickerfragment_list_row = 0x7f03000d;
        public static final int custom_notification_item = 0x7f03000f;
        public static final int custom_notification_item_dark = 0x7f030010;
        public static final int customtwo_notification_item = 0x7f030011;
        public static final int customtwo_notification_item_dark = 0x7f030012;
        public static final int fet_dialog_progress = 0x7f030014;
        public static final int fet_dialog_select = 0x7f030015;
        public static final int fet_login = 0x7f030016;
        public static final int image_notification_item = 0x7f030017;
        public static final int notification_template_part_chronometer = 0x7f030019;
        public static final int notification_template_part_time = 0x7f03001a;
        public static final int purchase_web = 0x7f03001c;
        public static final int testplayer_layout = 0x7f03001d;
    }

    public static final class string {
        public static final int com_facebook_requesterror_relogin = 0x7f06002a;
        public static final int com_facebook_requesterror_web_login = 0x7f060029;
        public static final int com_facebook_requesterror_permissions = 0x7f06002d;
        public static final int com_facebook_requesterror_reconnect = 0x7f06002c;
        public static final int com_facebook_placepicker_subtitle_format = 0x7f060020;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 0x7f060022;
        public static final int com_facebook_dialogloginactivity_ok_button = 0x7f060015;
        public static final int com_facebook_choose_friends = 0x7f060024;
        public static final int com_facebook_loginview_log_in_button = 0x7f060017;
        public static final int com_facebook_usersettingsfragment_log_in_button = 0x7f06001d;
        public static final int com_facebook_internet_permission_error_title = 0x7f060027;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 0x7f06001f;

        public static final int com_facebook_requesterror_password_changed = 0x7f06002b;

        public static final int com_facebook_loginview_log_out_action = 0x7f06001a;

        public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f060019;
        public static final int com_facebook_loginview_logged_in_as = 0x7f060018;
        public static final int com_facebook_loading = 0x7f060026;

        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 0x7f060021;
        public static final int com_facebook_loginview_cancel_action = 0x7f06001b;
        public static final int com_facebook_usersettingsfragment_logged_in = 0x7f06001e;
        public static final int com_facebook_nearby = 0x7f060025;
        public static final int com_facebook_loginview_log_out_button = 0x7f060016;
        public static final int com_facebook_internet_permission_error_message = 0x7f060028;
        public static final int com_facebook_picker_done_button_text = 0x7f060023;
        public static final int com_facebook_logo_content_description = 0x7f06001c;
        public static final int playBtn = 0x7f060002;
        public static final int Loading = 0x7f06003a;
        public static final int app_name = 0x7f060000;
        public static final int notification_text = 0x7f060001;
        public static final int stopBtn = 0x7f060003;
        public static final int startBtnText = 0x7f060004;
        public static final int stopBtnText = 0x7f060005;
        public static final int openSeekBtn = 0x7f060006;
        public static final int playingTimeBoard = 0x7f060007;
        public static final int currentStateTitleText = 0x7f060008;
        public static final int stateText = 0x7f060009;
        public static final int lastStateText = 0x7f06000a;
        public static final int bitRateTextView = 0x7f06000b;
        public static final int openSeekEditText = 0x7f06000c;
        public static final int openFileCostTimeText = 0x7f06000d;
        public static final int stateReportText = 0x7f06000e;
        public static final int errorText = 0x7f06000f;
        public static final int next = 0x7f060010;
        public static final int downloadFileAmountText = 0x7f060011;
        public static final int downloadStateText = 0x7f060012;
        public static final int downloadNextText = 0x7f060013;
        public static final int downloadBufferingText = 0x7f060014;
        public static final int app_name_fet = 0x7f06002e;
        public static final int app_name_apbw = 0x7f06002f;
        public static final int app_name_vibo = 0x7f060030;
        public static final int push_ticker_text = 0x7f060031;
        public static final int push_ticker_text_fet = 0x7f060032;
        public static final int push_ticker_text_apbw = 0x7f060033;
        public static final int push_ticker_text_vibo = 0x7f060034;
        public static final int check_Version_url = 0x7f060035;
        public static final int check_Version_url_fet = 0x7f060036;
        public static final int check_Version_url_apbw = 0x7f060037;
        public static final int check_Version_url_vibo = 0x7f060038;
        public static final int app_id = 0x7f060039;
        public static final int PurchaseFeedback = 0x7f06003b;
        public static final int PurchaseFeedback1 = 0x7f06003c;
        public static final int PurchaseFeedback2 = 0x7f06003d;
        public static final int PurchaseFeedback3 = 0x7f06003e;
        public static final int PurchaseFeedback4 = 0x7f06003f;
        public static final int PurchaseFeedback5 = 0x7f060040;
        public static final int PurchaseFeedback6 = 0x7f060041;
        public static final int PurchaseFeedback7 = 0x7f060042;
        public static final int PurchaseFeedback8 = 0x7f060043;
        public static final int PurchaseFeedback9 = 0x7f060044;
        public static final int PurchaseFeedback10 = 0x7f060045;
        public static final int PurchaseFeedback11 = 0x7f060046;
        public static final int PurchaseFeedback12 = 0x7f060047;
        public static final int PurchaseFeedback13 = 0x7f060048;
        public static final int PurchaseFeedback14 = 0x7f060049;
        public static final int PurchaseFeedback15 = 0x7f06004a;
        public static final int PurchaseFeedback17 = 0x7f06004b;
        public static final int PurchaseFeedback18 = 0x7f06004c;
        public static final int PurchaseFeedback19 = 0x7f06004d;
        public static final int NetWorkDead = 0x7f06004e;
        public static final int NoNetWorkWork = 0x7f06004f;
        public static final int Logining = 0x7f060050;
        public static final int LoginInit = 0x7f060051;
        public static final int OK = 0x7f060052;
        public static final int EXIT = 0x7f060053;
        public static final int RegisterError1 = 0x7f060054;
        public static final int RegisterError2 = 0x7f060055;
        public static final int LoginSuccess = 0x7f060056;
        public static final int AAAError = 0x7f060057;
        public static final int Login_Fail = 0x7f060058;
        public static final int newVersion_fet = 0x7f060059;
        public static final int verdownload = 0x7f06005a;
        public static final int verWiat = 0x7f06005b;
        public static final int CheckVersion = 0x7f06005c;
        public static final int check_update = 0x7f06005d;
        public static final int go_download = 0x7f06005e;
        public static final int update_title = 0x7f06005f;
        public static final int Change_Vibo = 0x7f060060;
    }

    public static final class style {
        public static final int com_facebook_loginview_default_style = 0x7f070002;
        public static final int com_facebook_loginview_silver_style = 0x7f070003;

        public static final int AppTheme = 0x7f070001;
        public static final int AppBaseTheme = 0x7f070000;
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a com_facebook_friend_picker_fragment.
         * <p>
         * Includes the following attributes:
         * </p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_friend_picker_fragment_multi_select com_facebook_friend_picker_fragment_multi_select}</code></td>
         * <td></td>
         * </tr>
         * </table>
         *
         * @see #com_facebook_friend_picker_fragment_multi_select
         */
        public static final int[] com_facebook_friend_picker_fragment = {
                0x7f010007
        };
        /**
         * Indicates whether or not the friend picker allow multi select (boolean)
         *
         * @attr name com.obtario.semusicgo:multi_select
         */
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        /**
         * Attributes that can be used with a com_facebook_login_view.
         * <p>
         * Includes the following attributes:
         * </p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_login_view_confirm_logout com_facebook_login_view_confirm_logout}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_login_view_fetch_user_info com_facebook_login_view_fetch_user_info}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_login_view_login_text com_facebook_login_view_login_text}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_login_view_logout_text com_facebook_login_view_logout_text}</code></td>
         * <td></td>
         * </tr>
         * </table>
         *
         * @see #com_facebook_login_view_confirm_logout
         * @see #com_facebook_login_view_fetch_user_info
         * @see #com_facebook_login_view_login_text
         * @see #com_facebook_login_view_logout_text
         */
        public static final int[] com_facebook_login_view = {
                0x7f01000c,
                0x7f01000d,
                0x7f01000e,
                0x7f01000f };
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        /**
         * Attibutes that can be used with a com_facebook_picker_fragment.
         * <p>
         * Includes the following attributes:
         * </p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_picker_fragment_show_pictures com_facebook_picker_fragment_show_pictures}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_picker_fragment_extra_fields com_facebook_picker_fragment_extra_fields}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_picker_fragment_show_title_bar com_facebook_picker_fragment_show_title_bar}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_picker_fragment_title_text com_facebook_picker_fragment_title_text}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_picker_fragment_done_button_text com_facebook_picker_fragment_done_button_text}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_picker_fragment_title_bar_background com_facebook_picker_fragment_title_bar_background}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_picker_fragment_done_button_background com_facebook_picker_fragment_done_button_background}</code></td>
         * <td></td>
         * </tr>
         * </table>
         *
         * @see #com_facebook_picker_fragment_show_pictures
         * @see #com_facebook_picker_fragment_extra_fields
         * @see #com_facebook_picker_fragment_show_title_bar
         * @see #com_facebook_picker_fragment_title_text
         * @see #com_facebook_picker_fragment_done_button_text
         * @see #com_facebook_picker_fragment_title_bar_background
         * @see #com_facebook_picker_fragment_done_button_background
         */
        public static final int[] com_facebook_picker_fragment = {
                0x7f010000,
                0x7f010001,
                0x7f010002,
                0x7f010003,
                0x7f010004,
                0x7f010005,
                0x7f010006 };
        /**
         * Specifies the drawable to use for the done button background
         *
         * @attr name com.obtario.semusicgo:done_button_background
         */
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        /**
         * Specifies the text to display in the done button (string)
         *
         * @attr name com.obtario.semusicgo:done_button_text
         */
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        /**
         * Indicates whether certain fields should be displayed (boolean)
         *
         * @attr name com.obtario.semusicgo:extra_fields
         */
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        /**
         * Indicates whether pictures are show in the results.
         *
         * @attr name com.obtario.semusicgo:show_pictures
         */
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        /**
         * Indicates whether the title bar should be shown or not (boolean)
         *
         * @attr name com.obtario.semusicgo:show_title_bar
         */
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        /**
         * Specifies the drawable to use for the title bar background
         *
         * @attr name com.obtario.semusicgo:title_bar_background
         */
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        /**
         * Specifies the text to display in the title bar (string)
         *
         * @attr name com.obtario.semusicgo:title_text
         */
        public static final int com_facebook_picker_fragment_title_text = 3;
        /**
         * Attributes that can be used with a com_facebook_place_picker_fragment.
         * <p>
         * Includes the following attributes:
         * </p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_place_picker_fragment_radius_in_meters com_facebook_place_picker_fragment_radius_in_meters}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_place_picker_fragment_results_limit com_facebook_place_picker_fragment_results_limit}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_place_picker_fragment_search_text com_facebook_place_picker_fragment_search_text}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_place_picker_fragment_show_search_box com_facebook_place_picker_fragment_show_search_box}</code></td>
         * <td></td>
         * </tr>
         * </table>
         *
         * @see #com_facebook_place_picker_fragment_radius_in_meters
         * @see #com_facebook_place_picker_fragment_results_limit
         * @see #com_facebook_place_picker_fragment_search_text
         * @see #com_facebook_place_picker_fragment_show_search_box
         */
        public static final int[] com_facebook_place_picker_fragment = {
                0x7f010008,
                0x7f010009,
                0x7f01000a,
                0x7f01000b };
        /**
         * The radius to use for the place picker search (int, in meters)
         *
         * @attr name com.obtario.semusicgo:radius_in_meters
         */
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        /**
         * The maximum number of results to return from the place picker search (int)
         *
         * @attr name com.obtario.semusicgo:results_limit
         */
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        /**
         * The search term to use for the place picker (string)
         *
         * @attr name com.obtario.semusicgo:search_text
         */
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        /**
         * Indicates whether the search box should be shown in the place picker (boolean)
         *
         * @attr name com.obtario.semusicgo:show_search_box
         */
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        /**
         * Attributes that can be used with a com_facebook_profile_picture_view.
         * <p>
         * Includes the following attributes:
         * </p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr>
         * <th>Attribute</th>
         * <th>Description</th>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_profile_picture_view_preset_size com_facebook_profile_picture_view_preset_size}</code></td>
         * <td></td>
         * </tr>
         * <tr>
         * <td><code>{@link #com_facebook_profile_picture_view_is_cropped com_facebook_profile_picture_view_is_cropped}</code></td>
         * <td></td>
         * </tr>
         * </table>
         *
         * @see #com_facebook_profile_picture_view_is_cropped
         * @see #com_facebook_profile_picture_view_preset_size
         */
        public static final int[] com_facebook_profile_picture_view = {
                0x7f010010,
                0x7f010011 };
        /**
         * Indicates whether the image should appear cropped to a square if necessary (boolean)
         *
         * @attr name com.obtario.semusicgo:is_cropped
         */
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        /**
         * The size of the profile pic you would like (enum: normal, small, large)
         *
         * @attr name com.obtario.semusicgo:preset_size
         */
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    }

    public static final class xml {
        public static final int cancelbtn_bg_selector = 0x7f040000;
        public static final int fet_cancelbtn_bg_selector = 0x7f040001;
    }

	public static final class menu {

		public static final int test_player = 0x7f0a0000;
	}
}
