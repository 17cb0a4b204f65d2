package com.k10.enfourgp;

public final class R {
    public static final class drawable {
        public static int app_banner = 2131165269;
        public static int notify_icon_small = 2131165377;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 2131492864;
        public static int app_icon_round = 2131492865;
        public static int ic_launcher_background = 2131492873;
        public static int ic_launcher_foreground = 2131492874;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689511;
        public static int facebook_app_id = 2131689604;
        public static int facebook_client_token = 2131689605;
        public static int game_view_content_description = 2131689616;
        public static int gcm_defaultSenderId = 2131689617;
        public static int google_api_key = 2131689618;
        public static int google_app_id = 2131689619;
        public static int google_crash_reporting_api_key = 2131689620;
        public static int google_storage_bucket = 2131689621;
        public static int project_id = 2131689713;

        private string() {
        }
    }

    public static final class xml {
        public static int sdk_provider_paths = 2131886083;

        private xml() {
        }
    }

    private R() {
    }
}
