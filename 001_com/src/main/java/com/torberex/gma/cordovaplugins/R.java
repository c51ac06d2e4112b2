package com.torberex.gma.cordovaplugins;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int scaffold_cordova_plugins = 0x7f0d0001;

        private raw() {
        }
    }

    public static final class xml {
        public static final int config = 0x7f110000;

        private xml() {
        }
    }
}
