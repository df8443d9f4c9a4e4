package com.brarafen.app;

public final class R {
    private R() {
        // 常量类，禁止实例化
    }

    public static final class color {
        private color() {
        }

        public static final int ic_launcher_background = 0x7F050060;
        public static final int white = 0x7F050310;
        public static final int teal = 0x7F05030A;
        public static final int page_bg = 0x7F0502F2;
        public static final int splash_bg = 0x7F050302;
        public static final int text_primary = 0x7F05030B;
        public static final int text_secondary = 0x7F05030C;
        public static final int title = 0x7F05030D;
        public static final int button_bg = 0x7F050027;
        public static final int progress_track = 0x7F0502FB;
        public static final int status_bar = 0x7F050303;
        public static final int nav_fallback = 0x7F0502EF;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int logo_mark = 0x7F07009E;
        public static final int ic_launcher_background_gradient = 0x7F070092;
        public static final int ic_launcher_monochrome = 0x7F070093;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 0x7F0D0000;
        public static final int ic_launcher_round = 0x7F0D0002;
        public static final int ic_launcher_foreground = 0x7F0D0001;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 0x7F0B001C;
    }

    public static final class id {
        private id() {
        }

        public static final int progress = 0x7F080149;
        public static final int stage = 0x7F080187;
        public static final int loadingLogo = 0x7F0800DA;
        public static final int loadingTitle = 0x7F0800DD;
        public static final int loadingSlogan = 0x7F0800DC;
        public static final int loadingMessage = 0x7F0800DB;
        public static final int spinner = 0x7F08017D;
        public static final int error = 0x7F08009C;
        public static final int errorLogo = 0x7F08009D;
        public static final int errorTitle = 0x7F08009F;
        public static final int errorMessage = 0x7F08009E;
        public static final int retry = 0x7F080150;
        public static final int loading = 0x7F0800D9;
        public static final int navScrim = 0x7F080119;
        public static final int root = 0x7F080156;
        public static final int statusScrim = 0x7F08018F;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7F0F001C;
        public static final int slogan = 0x7F0F00B4;
        public static final int loading_message = 0x7F0F003E;
        public static final int error_title = 0x7F0F0036;
        public static final int error_message = 0x7F0F0034;
        public static final int error_webview = 0x7F0F0037;
        public static final int error_render = 0x7F0F0035;
        public static final int retry = 0x7F0F00A9;
        public static final int choose_file = 0x7F0F0030;
        public static final int cannot_open_picker = 0x7F0F002C;
        public static final int cannot_open_link = 0x7F0F002B;
        public static final int need_storage = 0x7F0F00A3;
        public static final int saved = 0x7F0F00AC;
        public static final int save_failed = 0x7F0F00AA;
        public static final int save_too_big = 0x7F0F00AB;
        public static final int saving = 0x7F0F00AD;
    }

    public static final class xml {
        private xml() {
        }

        public static final int file_paths = 0x7F120002;
        public static final int backup_rules = 0x7F120000;
        public static final int data_extraction_rules = 0x7F120001;
        public static final int network_security_config = 0x7F120003;
    }

    public static final class style {
        private style() {
        }

        public static final int Theme_Brarafen = 0x7F100228;
        public static final int Theme_Brarafen_Splash = 0x7F100229;
    }
}
