package com.example.administrator.gdpr;

public final class R {
    public static final class color {
        public static final int gdpr_no_bg_sel=0x7f060067;
        public static final int gdpr_no_bg_unsel=0x7f060068;
        public static final int gdpr_no_t_c=0x7f060069;
        public static final int gdpr_privacy_text_link_color=0x7f06006a;
        public static final int gdpr_text_bg_c=0x7f06006b;
        public static final int gdpr_text_c=0x7f06006c;
        public static final int gdpr_title_c=0x7f06006d;
        public static final int gdpr_yes_bg_sel=0x7f06006e;
        public static final int gdpr_yes_bg_unsel=0x7f06006f;
        public static final int gdpr_yes_t_c=0x7f060070;
        public static final int setting_switch_thumb_off=0x7f060102;
        public static final int setting_switch_thumb_on=0x7f060103;
        public static final int setting_switch_thumb_stroke=0x7f060104;
        public static final int setting_switch_track_on=0x7f060105;

        private color() {}
    }
    public static final class dimen {
        public static final int gdpr_privacy_item_h=0x7f070219;
        public static final int gdpr_privacy_items_title_h=0x7f07021a;
        public static final int setting_switch_bg_radius=0x7f070277;
        public static final int setting_switch_bg_stroke=0x7f070278;
        public static final int setting_switch_bg_w=0x7f070279;
        public static final int setting_switch_thumb_stroke=0x7f07027a;
        public static final int setting_switch_thumb_w_h=0x7f07027b;

        private dimen() {}
    }
    public static final class drawable {
        public static final int dialog_bg=0x7f0800ac;
        public static final int gdpr_background_dialog=0x7f0800b6;
        public static final int gdpr_no_selector=0x7f0800b7;
        public static final int gdpr_policy_bg=0x7f0800b8;
        public static final int gdpr_yes_selector=0x7f0800b9;
        public static final int ico_gdpr_back=0x7f0800c6;
        public static final int ico_gdpr_warnning=0x7f0800c7;
        public static final int settings_slider_off=0x7f080201;
        public static final int settings_slider_on=0x7f080202;
        public static final int settings_slider_selector=0x7f080203;

        private drawable() {}
    }
    public static final class id {
        public static final int back_img=0x7f090037;
        public static final int btn_no=0x7f09004f;
        public static final int btn_yes=0x7f090051;
        public static final int data_img=0x7f09008a;
        public static final int data_parent=0x7f09008b;
        public static final int data_title_line=0x7f09008c;
        public static final int data_title_tv=0x7f09008d;
        public static final int dialog_desc=0x7f09009c;
        public static final int how_af_use_data=0x7f090105;
        public static final int how_facebook_use_data=0x7f090106;
        public static final int how_google_use_data=0x7f090107;
        public static final int how_mopub_use_data=0x7f090108;
        public static final int how_own_use_data=0x7f090109;
        public static final int permission_img=0x7f090216;
        public static final int policy_tv=0x7f090220;
        public static final int root_view=0x7f09023c;
        public static final int title=0x7f0902ae;

        private id() {}
    }
    public static final class layout {
        public static final int layout_dialog_gdpr=0x7f0c007c;
        public static final int layout_dialog_gdpr_tip=0x7f0c007d;
        public static final int layout_dialog_gdpr_waring=0x7f0c007e;
        public static final int layout_privacy=0x7f0c007f;
        public static final int layout_privacy_fullscreen=0x7f0c0080;
        public static final int layout_title=0x7f0c0087;

        private layout() {}
    }
    public static final class string {
        public static final int app_name=0x7f0f002e;
        public static final int gdpr_allow=0x7f0f0091;
        public static final int gdpr_allow_data=0x7f0f0092;
        public static final int gdpr_allow_permission=0x7f0f0093;
        public static final int gdpr_cancel=0x7f0f0094;
        public static final int gdpr_caution=0x7f0f0095;
        public static final int gdpr_caution_tip=0x7f0f0096;
        public static final int gdpr_data_center=0x7f0f0097;
        public static final int gdpr_data_tip=0x7f0f0098;
        public static final int gdpr_how_af_use_data=0x7f0f0099;
        public static final int gdpr_how_facebook_use_data=0x7f0f009a;
        public static final int gdpr_how_google_use_data=0x7f0f009b;
        public static final int gdpr_how_mopub_use_data=0x7f0f009c;
        public static final int gdpr_how_other_use_data=0x7f0f009d;
        public static final int gdpr_how_own_use_data=0x7f0f009e;
        public static final int gdpr_mopub=0x7f0f009f;
        public static final int gdpr_mopub_policy=0x7f0f00a0;
        public static final int gdpr_not_allow=0x7f0f00a1;
        public static final int gdpr_not_allow_anyway=0x7f0f00a2;
        public static final int gdpr_other_policy=0x7f0f00a3;
        public static final int gdpr_own_policy=0x7f0f00a4;
        public static final int gdpr_partners=0x7f0f00a5;
        public static final int gdpr_pemissino_tip=0x7f0f00a6;
        public static final int gdpr_policy_date=0x7f0f00a7;
        public static final int gdpr_privacy_policy=0x7f0f00a8;
        public static final int gdpr_privacy_statement=0x7f0f00a9;
        public static final int gdpr_sure=0x7f0f00aa;
        public static final int gdpr_use_date=0x7f0f00ab;

        private string() {}
    }
    public static final class style {
        public static final int TransparentDialog=0x7f100188;
        public static final int dialog_root=0x7f100205;
        public static final int fontFamily_Roboto=0x7f100206;
        public static final int gdpr_privacy_item=0x7f100207;
        public static final int gdpr_privacy_item_switch=0x7f100208;
        public static final int gdpr_privacy_item_tx=0x7f100209;
        public static final int gdpr_privacy_items_title=0x7f10020a;

        private style() {}
    }
}
