package com.NORRETIX.blockpuzzle.global.googleplay.resources;

public final class R {
    public static final class raw {

        public static final int adjust_config = 0x7f060000;
    }
    public static final class mipmap {

        public static final int app_banner = 0x7f030000;
        public static final int app_icon = 0x7f030001;

    }
}
