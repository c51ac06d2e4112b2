package com.meldazo.extension;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131623985;
        public static final int run_activity = 2131624117;
        public static final int run_function_call = 2131624118;

        private string() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099724;

        private dimen() {}
    }

    public static final class menu {
        public static final int test = 2131492864;

        private menu() {}
    }

    public static final class id {
        public static final int run_activity = 2131230962;
        public static final int run_function_call = 2131230963;
        public static final int test_activity_text_view = 2131231019;

        private id() {}
    }

    public static final class style {
        public static final int ExtensionTheme = 2131689669;

        private style() {}
    }

    public static final class layout {
        public static final int test_activity = 2131427455;

        private layout() {}
    }

}
