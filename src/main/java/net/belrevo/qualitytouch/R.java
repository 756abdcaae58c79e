package net.belrevo.qualitytouch;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131230720;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_splash_logo                  = 2130968586;
        public static int ic_launcher_background          = 2130968584;
        public static int ic_launcher_foreground          = 2130968585;
        public static int illu_abschluss                  = 2130968588;
        public static int illu_distanz_nacht              = 2130968589;
        public static int illu_gegenseitiges_interview    = 2130968590;
        public static int illu_langsame_beruehrung        = 2130968591;
        public static int illu_naehe_auf_distanz          = 2130968592;
        public static int illu_rad_der_zustimmung         = 2130968593;
        public static int illu_rituale_der_verbindung     = 2130968594;
        public static int illu_tiefe_gespraeche           = 2130968595;
        public static int illu_wissen_und_streicheln      = 2130968596;
    }

    public static final class raw {
        private raw() {}
        public static int sound_done   = 2131296256;
        public static int sound_heart  = 2131296257;
        public static int sound_signal = 2131296258;
    }

    public static final class color {
        private color() {}
        public static int qt_accent = 2130837514;
        public static int qt_bg     = 2130837515;
    }

    public static final class style {
        private style() {}
        public static int Theme_QualityTouch         = 2131427344;
        public static int Theme_QualityTouch_Splash  = 2131427345;
    }
}
