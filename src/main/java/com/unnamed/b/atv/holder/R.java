package com.unnamed.b.atv.holder;

public final class R {
    public static final class attr {
        public static final int iconColor=0x7f010033;
        public static final int iconFont=0x7f010035;
        public static final int iconSize=0x7f010034;
        public static final int iconText=0x7f010032;
    }
    public static final class styleable {
        public static final int[] PrintView = { 2, 16, 64, 2 };
        public static final int PrintView_iconColor = 1;
        public static final int PrintView_iconFont = 3;
        public static final int PrintView_iconSize = 2;
        public static final int PrintView_iconText = 0;
    }
}
