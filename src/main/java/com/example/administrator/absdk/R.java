package com.example.administrator.absdk;

public final class R {
    public static final class drawable {
        public static final int ab_close=0x7f080006;
        public static final int ab_dialog_banner=0x7f080007;
        public static final int ab_dialog_update_bg=0x7f080008;
        public static final int ab_dialog_update_botton_bg=0x7f080009;
        public static final int ab_notification_default=0x7f08000a;
        public static final int ab_notification_icon=0x7f08000b;
        public static final int ab_notification_right=0x7f08000c;
        public static final int ab_three_bg=0x7f08000d;
        public static final int ab_two_bg=0x7f08000e;
    }
    public static final class id {
        public static final int Summary=0x7f09000e;
        public static final int banner_image=0x7f09003d;
        public static final int banner_img=0x7f09003e;
        public static final int close_img=0x7f090069;
        public static final int content_parent=0x7f09007e;
        public static final int icon=0x7f090116;
        public static final int parent=0x7f090212;
        public static final int right_enter=0x7f090234;
        public static final int right_icon=0x7f090236;
        public static final int tip_parent=0x7f0902ac;
        public static final int tips=0x7f0902ad;
        public static final int update_parent=0x7f0902c8;
        public static final int update_tips=0x7f0902c9;
        public static final int update_title=0x7f0902ca;

        private id() {}
    }
    public static final class layout {
        public static final int ab_dialog_update_layout=0x7f0c0000;
        public static final int ab_notification_four_layout=0x7f0c0001;
        public static final int ab_notification_layout=0x7f0c0002;
        public static final int ab_notification_one_layout=0x7f0c0003;
        public static final int ab_notification_three_1_layout=0x7f0c0004;
        public static final int ab_notification_three_layout=0x7f0c0005;
        public static final int ab_notification_two_layout=0x7f0c0006;

        private layout() {}
    }
    public static final class string {
        public static final int app_name=0x7f0f002e;

        private string() {}
    }
}
