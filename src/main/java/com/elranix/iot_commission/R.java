package com.elranix.iot_commission;

public final class R {
    private R() {}

    public static final class color {
        public static final int black                  = 0x7f050021;
        public static final int blackDisabled          = 0x7f050022;
        public static final int ic_launcher_background = 0x7f05005f;
        public static final int nfc_connected          = 0x7f050246;
        public static final int nfc_disconnected       = 0x7f050247;
        public static final int nfc_tagNotInField      = 0x7f050248;
        public static final int nfc_unknown            = 0x7f050249;
        public static final int purple_200             = 0x7f050254;
        public static final int purple_500             = 0x7f050255;
        public static final int purple_700             = 0x7f050256;
        public static final int smartlock_blue         = 0x7f05025d;
        public static final int smartlock_light_blue   = 0x7f05025e;
        public static final int smartlock_red          = 0x7f05025f;
        public static final int teal_200               = 0x7f050266;
        public static final int teal_700               = 0x7f050267;
        public static final int white                  = 0x7f05026a;
        public static final int whiteDisabled          = 0x7f05026b;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060051;
        public static final int activity_vertical_margin   = 0x7f060052;
        public static final int fab_margin                 = 0x7f060092;

        private dimen() {}
    }

    public static final class drawable {
        public static final int ic_baseline_sync_24         = 0x7f070081;
        public static final int ic_commission_black_24      = 0x7f070083;
        public static final int ic_info_black_24dp          = 0x7f070084;
        public static final int ic_launcher_background      = 0x7f070086;
        public static final int ic_launcher_foreground      = 0x7f070087;
        public static final int ic_loader_black_24          = 0x7f070088;
        public static final int ic_network_black_24dp       = 0x7f070090;
        public static final int ic_nfc_connected_24         = 0x7f070091;
        public static final int ic_nfc_disconnected_24      = 0x7f070092;
        public static final int ic_nfc_tag_24               = 0x7f070093;
        public static final int ic_smart_lock_logo_nbiot    = 0x7f070094;
        public static final int ic_thresholds_black_24dp    = 0x7f070095;
        public static final int round_corner                = 0x7f0700da;

        private drawable() {}
    }

    public static final class id {
        public static final int accelerometer                          = 0x7f08000f;
        public static final int address                                = 0x7f080048;
        public static final int button_commission                      = 0x7f080066;
        public static final int button_downloadFirmware                = 0x7f080067;
        public static final int button_fetchServerDefaults             = 0x7f080068;
        public static final int button_resetModem                      = 0x7f080069;
        public static final int button_selectFirmware                  = 0x7f08006a;
        public static final int button_sendTestMessage                 = 0x7f08006b;
        public static final int button_start                            = 0x7f08006c;
        public static final int connected_status                       = 0x7f080085;
        public static final int container                              = 0x7f080087;
        public static final int editText_apn                          = 0x7f0800b5;
        public static final int editText_bootloaderVersion              = 0x7f0800b6;
        public static final int editText_boxNo                          = 0x7f0800b7;
        public static final int editText_firmwareImage                  = 0x7f0800b8;
        public static final int editText_imei                           = 0x7f0800b9;
        public static final int editText_lastRSSI                       = 0x7f0800ba;
        public static final int editText_mqttHost                        = 0x7f0800bb;
        public static final int editText_mqttPassword                   = 0x7f0800bc;
        public static final int editText_mqttPort                       = 0x7f0800bd;
        public static final int editText_mqttState                      = 0x7f0800be;
        public static final int editText_mqttUsername                   = 0x7f0800bf;
        public static final int editText_networkState                  = 0x7f0800c0;
        public static final int editText_nodeFamily                    = 0x7f0800c1;
        public static final int editText_nodePcb                       = 0x7f0800c2;
        public static final int editText_otaPort                       = 0x7f0800c3;
        public static final int editText_otaState                       = 0x7f0800c4;
        public static final int editText_pinCode                       = 0x7f0800c5;
        public static final int editText_reportRate                    = 0x7f0800c6;
        public static final int editText_sensors                       = 0x7f0800c7;
        public static final int editText_serverInfo                    = 0x7f0800c8;
        public static final int editText_simNumber                    = 0x7f0800c9;
        public static final int editText_simState                      = 0x7f0800ca;
        public static final int editText_trendRate                    = 0x7f0800cb;
        public static final int editText_version                       = 0x7f0800cc;
        public static final int humidity_heading                       = 0x7f0800f7;
        public static final int humidity_high                          = 0x7f0800f8;
        public static final int humidity_layout                        = 0x7f0800f9;
        public static final int humidity_low                           = 0x7f0800fa;
        public static final int imageButton_reloadNetworkInfo           = 0x7f080101;
        public static final int imageView                              = 0x7f080102;
        public static final int layout                                 = 0x7f08010e;
        public static final int layout_accelero                        = 0x7f08010f;
        public static final int layout_firmwareInfo                    = 0x7f080110;
        public static final int layout_mqttCredentials                  = 0x7f080111;
        public static final int layout_pressure                        = 0x7f080112;
        public static final int layout_shtc3                           = 0x7f080113;
        public static final int layout_tapDevice                       = 0x7f080114;
        public static final int listview                                = 0x7f08011d;
        public static final int loading                                 = 0x7f08011e;
        public static final int login                                   = 0x7f080120;
        public static final int login_linearLayout_logo                 = 0x7f080121;
        public static final int main_progressBar                       = 0x7f080123;
        public static final int mobile_navigation                      = 0x7f08013e;
        public static final int nav_host_fragment_activity_main2       = 0x7f08015f;
        public static final int nav_view                                = 0x7f080161;
        public static final int navigation_commission                   = 0x7f080168;
        public static final int navigation_info                         = 0x7f08016a;
        public static final int navigation_loader                      = 0x7f08016b;
        public static final int navigation_network                      = 0x7f08016c;
        public static final int navigation_thresholds                   = 0x7f08016d;
        public static final int password                                = 0x7f080185;
        public static final int passwordLayout                          = 0x7f080186;
        public static final int popup_button_neg                       = 0x7f08018d;
        public static final int popup_button_pos                       = 0x7f08018e;
        public static final int popup_layout                            = 0x7f08018f;
        public static final int popup_text                              = 0x7f080190;
        public static final int port                                    = 0x7f080191;
        public static final int portLayout                              = 0x7f080192;
        public static final int pressure                               = 0x7f080196;
        public static final int progressBar                             = 0x7f080197;
        public static final int pt1000_heading                          = 0x7f08019a;
        public static final int pt1000_high                            = 0x7f08019b;
        public static final int pt1000_layout                           = 0x7f08019c;
        public static final int pt1000_low                             = 0x7f08019d;
        public static final int scrollView                              = 0x7f0801b1;
        public static final int serverLayout                            = 0x7f0801c0;
        public static final int server_settings                        = 0x7f0801c1;
        public static final int swipeRefresh                           = 0x7f0801ea;
        public static final int switch_auto_login                      = 0x7f0801eb;
        public static final int switch_dark_mode                       = 0x7f0801ec;
        public static final int switch_remember_me                     = 0x7f0801ed;
        public static final int temperature_heading                    = 0x7f0801fc;
        public static final int temperature_high                       = 0x7f0801fd;
        public static final int temperature_layout                     = 0x7f0801fe;
        public static final int temperature_low                        = 0x7f0801ff;
        public static final int textview                                = 0x7f080210;
        public static final int textview_firmwareFamily                = 0x7f080211;
        public static final int textview_firmwarePCB                   = 0x7f080212;
        public static final int textview_firmwareSize                  = 0x7f080213;
        public static final int textview_firmwareVersion               = 0x7f080214;
        public static final int userLayout                              = 0x7f08022a;
        public static final int username                               = 0x7f08022b;
        public static final int usernameLayout                          = 0x7f08022c;
        public static final int version_textView                       = 0x7f08022d;

        private id() {}
    }

    public static final class layout {
        public static final int activity_login       = 0x7f0b001c;
        public static final int activity_main         = 0x7f0b001d;
        public static final int dialog_defaults       = 0x7f0b002e;
        public static final int dialog_server_settings= 0x7f0b002f;
        public static final int fragment_commission   = 0x7f0b0030;
        public static final int fragment_info         = 0x7f0b0031;
        public static final int fragment_loader       = 0x7f0b0032;
        public static final int fragment_network      = 0x7f0b0033;
        public static final int fragment_thresholds   = 0x7f0b0034;
        public static final int row_defaults          = 0x7f0b006b;

        private layout() {}
    }

    public static final class menu {
        public static final int bottom_nav_menu          = 0x7f0d0000;
        public static final int device_menu              = 0x7f0d0001;
        public static final int login_menu               = 0x7f0d0002;

        private menu() {}
    }

    public static final class mipmap {
        public static final int ic_launcher            = 0x7f0e0000;
        public static final int ic_launcher_foreground = 0x7f0e0001;
        public static final int ic_launcher_round      = 0x7f0e0002;

        private mipmap() {}
    }

    public static final class navigation {
        public static final int mobile_navigation      = 0x7f0f0000;

        private navigation() {}
    }

    public static final class string {
        public static final int accelerometer          = 0x7f11001b;
        public static final int action_sign_in         = 0x7f11001c;
        public static final int action_sign_in_short   = 0x7f11001d;
        public static final int app_name               = 0x7f11001f;
        public static final int app_version            = 0x7f110020;
        public static final int application_version    = 0x7f110022;
        public static final int bootloader             = 0x7f110023;
        public static final int bootloaderVersion       = 0x7f110024;
        public static final int boxNo                   = 0x7f11002b;
        public static final int commission             = 0x7f110030;
        public static final int device_config           = 0x7f110031;
        public static final int device_info             = 0x7f110032;
        public static final int device_network         = 0x7f110033;
        public static final int discard                = 0x7f110034;
        public static final int family                 = 0x7f11003a;
        public static final int fetch_boxNo            = 0x7f11003b;
        public static final int fetch_device           = 0x7f11003c;
        public static final int fetch_info             = 0x7f11003d;
        public static final int fetch_network          = 0x7f11003e;
        public static final int fetch_network_info     = 0x7f11003f;
        public static final int fetch_server_defaults  = 0x7f110040;
        public static final int fetch_thresholds       = 0x7f110041;
        public static final int firmware_from_server   = 0x7f110042;
        public static final int firmware_image         = 0x7f110043;
        public static final int firmware_info          = 0x7f110044;
        public static final int get                    = 0x7f110045;
        public static final int hello_second_fragment  = 0x7f110046;
        public static final int high                   = 0x7f110048;
        public static final int humidity               = 0x7f110049;
        public static final int id                     = 0x7f11004b;
        public static final int imei                   = 0x7f11004c;
        public static final int invalid_password       = 0x7f11004d;
        public static final int invalid_server_address = 0x7f11004e;
        public static final int invalid_server_port    = 0x7f11004f;
        public static final int invalid_username       = 0x7f110050;
        public static final int last_rssi              = 0x7f110052;
        public static final int login_auto_login       = 0x7f110053;
        public static final int login_remember_me      = 0x7f110054;
        public static final int login_settings_dark_mode = 0x7f110055;
        public static final int login_settings_server  = 0x7f110056;
        public static final int login_settings_ui      = 0x7f110057;
        public static final int low                    = 0x7f110058;
        public static final int main_tap_device_body  = 0x7f110064;
        public static final int main_tap_device_heading = 0x7f110065;
        public static final int mqtt_host              = 0x7f11007a;
        public static final int mqtt_password          = 0x7f11007b;
        public static final int mqtt_state             = 0x7f11007c;
        public static final int mqtt_username          = 0x7f11007d;
        public static final int network_apn            = 0x7f1100b8;
        public static final int network_config         = 0x7f1100b9;
        public static final int network_info           = 0x7f1100ba;
        public static final int network_state          = 0x7f1100bb;
        public static final int ota_port               = 0x7f1100bc;
        public static final int ota_state              = 0x7f1100bd;
        public static final int pcb                    = 0x7f1100c3;
        public static final int port                    = 0x7f1100c4;
        public static final int pressure               = 0x7f1100c5;
        public static final int prompt_password        = 0x7f1100c6;
        public static final int prompt_server_address = 0x7f1100c7;
        public static final int prompt_server_configure = 0x7f1100c8;
        public static final int prompt_server_port    = 0x7f1100c9;
        public static final int prompt_username       = 0x7f1100ca;
        public static final int pt1000                = 0x7f1100cb;
        public static final int rate_info              = 0x7f1100cc;
        public static final int refresh                = 0x7f1100cd;
        public static final int report_rate           = 0x7f1100ce;
        public static final int save                   = 0x7f1100cf;
        public static final int select                 = 0x7f1100d1;
        public static final int select_firmware        = 0x7f1100d2;
        public static final int send_reset_modem      = 0x7f1100d3;
        public static final int send_test_message     = 0x7f1100d4;
        public static final int sensors               = 0x7f1100d5;
        public static final int server_info           = 0x7f1100d6;
        public static final int server_url            = 0x7f1100d7;
        public static final int set                    = 0x7f1100d8;
        public static final int sim_number            = 0x7f1100d9;
        public static final int sim_pin               = 0x7f1100da;
        public static final int sim_state             = 0x7f1100db;
        public static final int size                   = 0x7f1100dc;
        public static final int source_file_size     = 0x7f1100dd;
        public static final int start_upload          = 0x7f1100de;
        public static final int temperature           = 0x7f1100e0;
        public static final int threshold_accelerometer_invalid = 0x7f1100e1;
        public static final int threshold_high_smaller_low = 0x7f1100e2;
        public static final int threshold_low_larger_high = 0x7f1100e3;
        public static final int threshold_no_value    = 0x7f1100e4;
        public static final int threshold_positive_value = 0x7f1100e5;
        public static final int title_activity_config  = 0x7f1100e6;
        public static final int title_activity_main    = 0x7f1100e7;
        public static final int title_commission      = 0x7f1100e8;
        public static final int title_info             = 0x7f1100e9;
        public static final int title_loader          = 0x7f1100ea;
        public static final int title_network         = 0x7f1100eb;
        public static final int title_thresholds      = 0x7f1100ec;
        public static final int trend_rate            = 0x7f1100ed;
        public static final int type                   = 0x7f1100ee;
        public static final int update_command        = 0x7f1100ef;
        public static final int update_device         = 0x7f1100f0;
        public static final int update_network        = 0x7f1100f1;
        public static final int update_thresholds     = 0x7f1100f2;
        public static final int version                = 0x7f1100f3;

        private string() {}
    }

    public static final class style {
        public static final int AlertDialogTheme          = 0x7f120002;
        public static final int ButtonStyle               = 0x7f12010f;
        public static final int ListTextViewStyle         = 0x7f120113;
        public static final int NegativeButtonStyle       = 0x7f120127;
        public static final int Theme_IoTCommission       = 0x7f120205;
        public static final int Theme_IoTCommission_AppBarOverlay = 0x7f120206;
        public static final int Theme_IoTCommission_NoActionBar = 0x7f120207;
        public static final int Theme_IoTCommission_PopupOverlay = 0x7f120208;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules          = 0x7f140000;
        public static final int data_extraction_rules = 0x7f140001;
        public static final int nfc_tech_filter        = 0x7f140002;

        private xml() {}
    }
}
