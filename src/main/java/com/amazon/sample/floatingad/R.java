package com.amazon.sample.floatingad;

public final class R {

    public static final class id {
        public static int load_ad_button = 2131099649;
        public static int root_layout = 2131099648;
        public static int webview = 2131099650;
    }

    public static final class layout {
        public static int main = 2130903040;
    }

    public static final class anim {
        public static int slide_down = 2130968576;
        public static int slide_up = 2130968577;
    }

    public static final class string {
        public static int app_name = 2131034112;
        public static int button_text = 2131034114;
        public static int description = 2131034113;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static int ic_launcher = 2130837504;
    }
}
