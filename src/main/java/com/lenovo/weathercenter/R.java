package com.lenovo.weathercenter;

public final class R {
    private R() {}

    public static final class array {
        public static final int amap_error_code=0x7f010000;

        private array() {}
    }
    public static final class drawable {
        public static final int ic_permission_net_icon=0x7f020000;

        private drawable() {}
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;

        private mipmap() {}
    }
    public static final class string {
        public static final int app_name=0x7f040000;

        private string() {}
    }
    public static final class style {
        public static final int AppTheme=0x7f050000;

        private style() {}
    }
    public static final class xml {
        public static final int network_security_config=0x7f060000;

        private xml() {}
    }
}
