package com.android.volley;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int photo_crop_dim_color = 2131034326;
        public static final int photo_crop_highlight_color = 2131034327;
        public static final int solid_black = 2131034351;

        private color() {
        }
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131099992;
        public static final int photo_crop_width = 2131099993;
        public static final int photo_preview_size = 2131099994;

        private dimen() {
        }
    }

    public static final class string {
        public static final int auth_failed = 2131755042;
        public static final int generic_error = 2131755119;
        public static final int generic_server_down = 2131755120;
        public static final int generic_server_timeout = 2131755121;
        public static final int no_internet = 2131755176;
        public static final int no_network_connection = 2131755177;
        public static final int parsing_failed = 2131755178;

        private string() {
        }
    }
}
