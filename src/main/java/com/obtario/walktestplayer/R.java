package com.obtario.walktestplayer;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }

    public static final class drawable {
        public static final int button_background = 2130837505;
        public static final int ic_launcher = 2130837543;
        public static final int linear_background = 2130837551;
    }

    public static final class id {
        public static final int AverageDownloadTime = 2131427449;
        public static final int EditText2 = 2131427426;
        public static final int LinearLayout1 = 2131427336;
        public static final int Spinner01 = 2131427424;
        public static final int Spinner02 = 2131427427;
        public static final int SpinnerMusicChannel = 2131427435;
        public static final int bitRateTextView = 2131427350;
        public static final int bitrate = 2131427446;
        public static final int btnAuto = 2131427433;
        public static final int btnChangeChannel = 2131427457;
        public static final int btnFastFoward = 2131427455;
        public static final int btnHD = 2131427429;
        public static final int btnJelly = 2131427432;
        public static final int btnMusicSelect = 2131427436;
        public static final int btnPlayPause = 2131427454;
        public static final int btnReplay = 2131427456;
        public static final int btnSD = 2131427430;
        public static final int btnSS = 2131427431;
        public static final int bufferPercentage = 2131427459;
        public static final int container = 2131427422;
        public static final int currentStateTitleText = 2131427343;
        public static final int currentTime = 2131427438;
        public static final int downloadBufferingText = 2131427351;
        public static final int downloadFileAmountText = 2131427345;
        public static final int downloadNextText = 2131427347;
        public static final int downloadStateText = 2131427346;
        public static final int durationText = 2131427348;
        public static final int editText1 = 2131427423;
        public static final int errorText = 2131427354;
        public static final int fileSize0 = 2131427450;
        public static final int kindspinnner = 2131427425;
        public static final int lastStateText = 2131427342;
        public static final int linearLayout = 2131427428;
        public static final int linearLayout1 = 2131427439;
        public static final int maxDownloadTime = 2131427448;
        public static final int message = 2131427453;
        public static final int nextBtn = 2131427339;
        public static final int numStream = 2131427447;
        public static final int openFileCostTimeText = 2131427353;
        public static final int openSeekBtn = 2131427341;
        public static final int openSeekEditText = 2131427340;
        public static final int playBtn = 2131427337;
        public static final int playingTimeBoard = 2131427349;
        public static final int progressbar = 2131427458;
        public static final int ratio = 2131427445;
        public static final int seconds = 2131427434;
        public static final int seekBar = 2131427352;
        public static final int seekBar1 = 2131427416;
        public static final int selectMode = 2131427441;
        public static final int stateReportText = 2131427355;
        public static final int stateText = 2131427344;
        public static final int status = 2131427444;
        public static final int stopBtn = 2131427338;
        public static final int surfaceview = 2131427437;
        public static final int thumbnail = 2131427452;
        public static final int timeout = 2131427451;
        public static final int usingMode = 2131427442;
        public static final int version = 2131427440;
        public static final int videoName = 2131427443;
    }

    public static final class layout {
        public static final int audioplayer_layout = 2130903041;
        public static final int notification = 2130903064;
        public static final int testplayer_layout = 2130903069;
        public static final int videoplayer_layout = 2130903070;
    }

    public static final class menu {
        public static final int test_player = 2131361792;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int bitRateTextView = 2131099659;
        public static final int currentStateTitleText = 2131099656;
        public static final int downloadBufferingText = 2131099668;
        public static final int downloadFileAmountText = 2131099665;
        public static final int downloadNextText = 2131099667;
        public static final int downloadStateText = 2131099666;
        public static final int errorText = 2131099663;
        public static final int lastStateText = 2131099658;
        public static final int next = 2131099664;
        public static final int notification_text = 2131099649;
        public static final int openFileCostTimeText = 2131099661;
        public static final int openSeekBtn = 2131099654;
        public static final int openSeekEditText = 2131099660;
        public static final int playBtn = 2131099650;
        public static final int playingTimeBoard = 2131099655;
        public static final int startBtnText = 2131099652;
        public static final int stateReportText = 2131099662;
        public static final int stateText = 2131099657;
        public static final int stopBtn = 2131099651;
        public static final int stopBtnText = 2131099653;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
