package com.android.billingclient;

public final class R {
    private R() {}

    public static final class raw {
        public static final int com_android_billingclient_heterodyne_info = 0x7f0b0007;
        public static final int com_android_billingclient_registration_info = 0x7f0b0008;
        private raw() {}
    }

    public static final class xml {
        public static final int com_android_billingclient_phenotype = 0x7f0f0000;
        private xml() {}
    }
}
