package online.telvaren.radio;

public final class R {
  private R() {}

  public static final class color {
    public static int amber_soft = 0x7f05001c;
    public static int amber = 0x7f05001b;
    public static int bg = 0x7f050023;
    public static int bg_card = 0x7f050024;
    public static int danger = 0x7f050033;
    public static int ink = 0x7f050064;
    public static int lime = 0x7f050065;
    public static int line = 0x7f050066;
    public static int muted = 0x7f0502f5;

    private color() {}
  }

  public static final class drawable {
    public static int bg_brand_mark = 0x7f070079;
    public static int bg_card = 0x7f07007a;
    public static int bg_glow = 0x7f07007b;
    public static int bg_round_ghost = 0x7f07007d;
    public static int bg_status_idle = 0x7f07007f;
    public static int bg_status_live = 0x7f070080;
    public static int bg_status_error = 0x7f07007e;
    public static int bg_status_wait = 0x7f070082;
    public static int bg_play_circle = 0x7f07007c;
    public static int ic_pause = 0x7f0700a4;
    public static int ic_play = 0x7f0700a5;
    public static int ic_volume = 0x7f0700a8;
    public static int ic_volume_off = 0x7f0700a9;
    public static int ic_wave = 0x7f0700aa;
    public static int ic_radio_notification = 0x7f0700a6;
    public static int bg_status_pill = 0x7f070081;
    public static int ic_listeners = 0x7f07009c;
    public static int ic_heart = 0x7f07009a;
    public static int bg_theme_dots = 0x7f070083;

    private drawable() {}
  }

  public static final class id {
    public static int accountAction = 0x7f080031;
    public static int accountEmail = 0x7f080032;
    public static int accountFields = 0x7f080033;
    public static int accountMessage = 0x7f080034;
    public static int accountMode = 0x7f080035;
    public static int accountName = 0x7f080036;
    public static int accountPassword = 0x7f080037;
    public static int accountPasswordRepeat = 0x7f080038;
    public static int accountProgress = 0x7f080039;
    public static int accountResend = 0x7f08003a;
    public static int appVersion = 0x7f08005c;
    public static int badgeRow = 0x7f080065;
    public static int brandTitle = 0x7f080072;
    public static int checkUpdates = 0x7f080081;
    public static int contentCluster = 0x7f080091;
    public static int deck = 0x7f0800a0;
    public static int fireworksView = 0x7f0800d2;
    public static int footerCluster = 0x7f0800db;
    public static int glow = 0x7f0800e2;
    public static int heartBtn = 0x7f0800ea;
    public static int heartCluster = 0x7f0800eb;
    public static int heartCount = 0x7f0800ec;
    public static int heartsLayer = 0x7f0800ed;
    public static int listenersIcon = 0x7f08010f;
    public static int listenersPill = 0x7f080110;
    public static int listenersText = 0x7f080111;
    public static int muteBtn = 0x7f080150;
    public static int nowTitle = 0x7f080163;
    public static int openAccount = 0x7f080167;
    public static int openPet = 0x7f080168;
    public static int openSite = 0x7f080169;
    public static int openWeather = 0x7f08016a;
    public static int page = 0x7f08017d;
    public static int petAccount = 0x7f080188;
    public static int petAge = 0x7f080189;
    public static int petCard = 0x7f08018a;
    public static int petClean = 0x7f08018b;
    public static int petDrink = 0x7f08018c;
    public static int petEnergy = 0x7f08018d;
    public static int petEnergyValue = 0x7f08018e;
    public static int petError = 0x7f08018f;
    public static int petFace = 0x7f080190;
    public static int petFeed = 0x7f080191;
    public static int petGameArena = 0x7f080192;
    public static int petGameHint = 0x7f080193;
    public static int petGameStart = 0x7f080194;
    public static int petHealth = 0x7f080195;
    public static int petHealthValue = 0x7f080196;
    public static int petHome = 0x7f080197;
    public static int petHomeValue = 0x7f080198;
    public static int petHunger = 0x7f080199;
    public static int petHungerValue = 0x7f08019a;
    public static int petHygiene = 0x7f08019b;
    public static int petHygieneValue = 0x7f08019c;
    public static int petLeaders = 0x7f08019d;
    public static int petMessage = 0x7f08019e;
    public static int petMood = 0x7f08019f;
    public static int petMoodValue = 0x7f0801a0;
    public static int petName = 0x7f0801a1;
    public static int petNewLife = 0x7f0801a2;
    public static int petNote = 0x7f0801a3;
    public static int petNote2 = 0x7f0801a4;
    public static int petNote3 = 0x7f0801a5;
    public static int petPlay = 0x7f0801a6;
    public static int petSleep = 0x7f0801a7;
    public static int petThirst = 0x7f0801a8;
    public static int petThirstValue = 0x7f0801a9;
    public static int petTreat = 0x7f0801aa;
    public static int petWake = 0x7f0801ab;
    public static int petWash = 0x7f0801ac;
    public static int playBtn = 0x7f0801ae;
    public static int reactCard = 0x7f0801b6;
    public static int root = 0x7f0801be;
    public static int stage = 0x7f0801f2;
    public static int statusText = 0x7f0801fa;
    public static int themeDots = 0x7f08021f;
    public static int themeLabel = 0x7f080220;
    public static int themeRow = 0x7f080221;
    public static int updateProgressBar = 0x7f080239;
    public static int updateProgressText = 0x7f08023a;
    public static int volumeBar = 0x7f080246;
    public static int waveBtn = 0x7f080247;
    public static int waveCluster = 0x7f080248;
    public static int wavesLayer = 0x7f080249;
    public static int weatherList = 0x7f08024a;
    public static int weatherRoot = 0x7f08024b;
    public static int weatherStatus = 0x7f08024c;
    public static int weatherSubtitle = 0x7f08024d;
    public static int weatherTitle = 0x7f08024e;

    private id() {}
  }

  public static final class layout {
    public static int activity_account = 0x7f0b001c;
    public static int activity_main = 0x7f0b001d;
    public static int activity_pet = 0x7f0b001e;
    public static int activity_weather = 0x7f0b001f;
    public static int dialog_update_progress = 0x7f0b0030;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class raw {
    public static int fireworks = 0x7f0f0000;

    private raw() {}
  }

  public static final class string {
    public static int account = 0x7f10001b;
    public static int account_confirm_sent = 0x7f10001c;
    public static int account_intro = 0x7f10001d;
    public static int account_name_required = 0x7f10001e;
    public static int account_network_error = 0x7f10001f;
    public static int account_password_mismatch = 0x7f100020;
    public static int account_title = 0x7f100021;
    public static int app_name = 0x7f100023;
    public static int app_version = 0x7f100024;
    public static int channel_desc = 0x7f100033;
    public static int channel_name = 0x7f100034;
    public static int check_updates = 0x7f100038;
    public static int email = 0x7f10003a;
    public static int fallback_artist = 0x7f100049;
    public static int fallback_title = 0x7f10004a;
    public static int have_account = 0x7f10004b;
    public static int hearts_count_label = 0x7f10004c;
    public static int hearts_count_zero = 0x7f10004d;
    public static int listeners_count = 0x7f100051;
    public static int listeners_zero = 0x7f100052;
    public static int mute = 0x7f1000b7;
    public static int name = 0x7f1000b8;
    public static int need_account = 0x7f1000b9;
    public static int notification_title = 0x7f1000ba;
    public static int now_playing_label = 0x7f1000bb;
    public static int open_site = 0x7f1000bc;
    public static int password = 0x7f1000bd;
    public static int password_repeat = 0x7f1000be;
    public static int pause = 0x7f1000c4;
    public static int pet = 0x7f1000c5;
    public static int pet_energy = 0x7f1000c6;
    public static int pet_feed = 0x7f1000c7;
    public static int pet_go_to_account = 0x7f1000c8;
    public static int pet_hunger = 0x7f1000c9;
    public static int pet_intro = 0x7f1000ca;
    public static int pet_login_needed = 0x7f1000cb;
    public static int pet_mood = 0x7f1000cc;
    public static int pet_play = 0x7f1000cd;
    public static int pet_sleep = 0x7f1000ce;
    public static int pet_title = 0x7f1000cf;
    public static int play = 0x7f1000d0;
    public static int resend_confirmation = 0x7f1000d1;
    public static int send_heart = 0x7f1000d6;
    public static int sign_in = 0x7f1000d9;
    public static int sign_out = 0x7f1000da;
    public static int sign_up = 0x7f1000db;
    public static int status_connecting = 0x7f1000dd;
    public static int status_error = 0x7f1000de;
    public static int status_idle = 0x7f1000df;
    public static int status_playing = 0x7f1000e0;
    public static int status_reconnecting = 0x7f1000e1;
    public static int stop = 0x7f1000e2;
    public static int theme_label = 0x7f1000e3;
    public static int unmute = 0x7f1000e4;
    public static int update_allow = 0x7f1000e5;
    public static int update_available_message = 0x7f1000e6;
    public static int update_available_title = 0x7f1000e7;
    public static int update_cancel = 0x7f1000e8;
    public static int update_check_failed = 0x7f1000e9;
    public static int update_downloading = 0x7f1000ea;
    public static int update_failed = 0x7f1000eb;
    public static int update_failed_hint = 0x7f1000ec;
    public static int update_later = 0x7f1000ed;
    public static int update_latest = 0x7f1000ee;
    public static int update_now = 0x7f1000ef;
    public static int update_progress = 0x7f1000f0;
    public static int update_progress_zero = 0x7f1000f1;
    public static int update_retry = 0x7f1000f2;
    public static int update_unknown_message = 0x7f1000f3;
    public static int update_unknown_title = 0x7f1000f4;
    public static int volume = 0x7f1000f5;
    public static int wave_banner = 0x7f1000f6;
    public static int wave_hand = 0x7f1000f7;
    public static int wave_wait = 0x7f1000f8;
    public static int weather = 0x7f1000f9;

    private string() {}
  }

  public static final class style {
    public static int Theme_TelvarenRadio = 0x7f110279;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f130000;

    private xml() {}
  }
}
