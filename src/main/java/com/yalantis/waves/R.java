package com.yalantis.waves;

public final class R {

    public static final class raw {
        public static final int bz_frag = 2131296256;
        public static final int bz_vert = 2131296257;
    }

    public static final class string {
        public static final int app_name = 2131427447;
    }

}
