package com.zaldelor.aplussdk;

public final class R {
    private R() {}

    public static final class anim {
        public static final int dialog_enter=0x7f01002b;
        public static final int dialog_exit=0x7f01002c;
        public static final int stable=0x7f01002e;
        public static final int bottom_in=0x7f01001d;
        public static final int bottom_out=0x7f01001e;

        private anim() {}
    }

    public static final class attr {
        public static final int bindType=0x7f03007f;
        public static final int border_color=0x7f030080;
        public static final int border_width=0x7f030081;
        public static final int corner_radius=0x7f0300cc;
        public static final int icon=0x7f030101;
        public static final int inner_alpha=0x7f03010a;
        public static final int inner_color=0x7f03010b;
        public static final int leftValue=0x7f03014b;
        public static final int placeholder=0x7f030173;
        public static final int rightValue=0x7f030182;
        public static final int useEmail=0x7f0301cd;
        public static final int usePassword=0x7f0301ce;
        public static final int useSendButton=0x7f0301cf;
        public static final int value=0x7f0301d0;

        private attr() {}
    }

    public static final class color {
        public static final int beige=0x7f05002d;
        public static final int black=0x7f05002e;
        public static final int black_52=0x7f05002f;
        public static final int cheese=0x7f050040;
        public static final int gray_dark=0x7f050067;
        public static final int gray_light=0x7f050068;
        public static final int green=0x7f050069;
        public static final int orange=0x7f05007b;
        public static final int white=0x7f050093;

        private color() {}
    }

    public static final class drawable {
        public static final int age_alert=0x7f070059;
        public static final int apple_black=0x7f0700af;
        public static final int apple_black2=0x7f0700b0;
        public static final int apple_icon=0x7f0700b1;
        public static final int back_fill=0x7f0700b2;
        public static final int back_icon=0x7f0700b3;
        public static final int beige_corner_bg=0x7f0700b4;
        public static final int black_corner_bg=0x7f0700b5;
        public static final int btn_dark=0x7f0700bb;
        public static final int btn_light=0x7f0700bc;
        public static final int check_alert=0x7f0700c1;
        public static final int check_right=0x7f0700c2;
        public static final int checkbox_no=0x7f0700c3;
        public static final int checkbox_yes=0x7f0700c4;
        public static final int close_fill=0x7f0700c5;
        public static final int close_icon=0x7f0700c6;
        public static final int cr_icon=0x7f0700f2;
        public static final int cr_icon2=0x7f0700f3;
        public static final int cr_logo=0x7f0700f4;
        public static final int cr_logo2=0x7f0700f5;
        public static final int cr_logo_new=0x7f0700f6;
        public static final int fore_star=0x7f0700f9;
        public static final int google2=0x7f0700fa;
        public static final int google_icon=0x7f0700fb;
        public static final int google_payment=0x7f0700fc;
        public static final int gray_corner_bg=0x7f0700ff;
        public static final int guest=0x7f070100;
        public static final int guest_2=0x7f070101;
        public static final int loading_anim=0x7f070103;
        public static final int loading_bg=0x7f070104;
        public static final int loading_icon=0x7f070105;
        public static final int logo=0x7f070106;
        public static final int logo_white=0x7f070107;
        public static final int mail=0x7f070108;
        public static final int mail_code=0x7f070109;
        public static final int notify_icon=0x7f07011e;
        public static final int overlord_reward=0x7f070122;
        public static final int password_icon=0x7f070123;
        public static final int paypal_payment=0x7f070124;
        public static final int progress_black_background=0x7f070125;
        public static final int radio_off=0x7f070126;
        public static final int radio_on=0x7f070127;
        public static final int round_close=0x7f070128;
        public static final int round_submit=0x7f070129;
        public static final int triangle=0x7f07012d;

        private drawable() {}
    }

    public static final class id {
        public static final int activity_layout=0x7f08003d;
        public static final int age_16=0x7f080041;
        public static final int age_18=0x7f080042;
        public static final int age_adult=0x7f080043;
        public static final int age_et=0x7f080044;
        public static final int age_layout_view=0x7f080045;
        public static final int alert_container=0x7f080126;
        public static final int appleCell=0x7f080129;
        public static final int apple_img=0x7f08012a;
        public static final int apple_layout=0x7f08012b;
        public static final int apple_view=0x7f08012c;
        public static final int back_bg=0x7f080130;
        public static final int back_img=0x7f080131;
        public static final int base_scroll_view=0x7f080138;
        public static final int bg_layout=0x7f08013a;
        public static final int bind_title=0x7f08013b;
        public static final int bottom_bt_layout=0x7f080140;
        public static final int bubble_container=0x7f080147;
        public static final int bubble_view=0x7f080148;
        public static final int cancel_bt=0x7f08014c;
        public static final int change_email_tv=0x7f080154;
        public static final int change_pwd_tv=0x7f080155;
        public static final int check_license_img=0x7f080156;
        public static final int check_policy_img=0x7f080157;
        public static final int close_age_img=0x7f08015d;
        public static final int close_img=0x7f08015e;
        public static final int code_bt=0x7f08015f;
        public static final int code_item=0x7f080160;
        public static final int confirm_bt=0x7f08016d;
        public static final int content_scroll=0x7f080171;
        public static final int content_tv=0x7f080172;
        public static final int corner_bg=0x7f080173;
        public static final int crCell=0x7f080174;
        public static final int cr_bg_view=0x7f080175;
        public static final int cr_hint_view=0x7f080176;
        public static final int cr_img=0x7f080177;
        public static final int cr_layout=0x7f080178;
        public static final int cr_view=0x7f080179;
        public static final int delete_account_tv=0x7f08017f;
        public static final int edit_tv=0x7f08018f;
        public static final int email_item=0x7f080190;
        public static final int email_tv=0x7f080191;
        public static final int forgot_tv=0x7f08019d;
        public static final int googleCell=0x7f0801a1;
        public static final int google_img=0x7f0801a2;
        public static final int google_item=0x7f0801a3;
        public static final int google_layout=0x7f0801a4;
        public static final int google_view=0x7f0801a5;
        public static final int guest_img=0x7f0801a8;
        public static final int guest_layout=0x7f0801a9;
        public static final int icon_img=0x7f0801af;
        public static final int img_icon=0x7f0801b6;
        public static final int info_tv=0x7f0801b8;
        public static final int left_tv=0x7f0801c0;
        public static final int license_tv=0x7f0801c1;
        public static final int link_tv=0x7f0801c5;
        public static final int loading_view=0x7f0801c8;
        public static final int logo_img=0x7f0801c9;
        public static final int logout_tv=0x7f0801ca;
        public static final int nav_view=0x7f0801d4;
        public static final int new_email_code_item=0x7f0801d7;
        public static final int new_email_item=0x7f0801d8;
        public static final int ole_email_code_item=0x7f0801e2;
        public static final int other_tv=0x7f0801e6;
        public static final int password_item=0x7f0801eb;
        public static final int password_item_again=0x7f0801ec;
        public static final int payment_title=0x7f0801ed;
        public static final int paypal_item=0x7f0801ee;
        public static final int policy_tv=0x7f0801f1;
        public static final int progressBar=0x7f0801f3;
        public static final int protocol_ct=0x7f0801f7;
        public static final int register_tv=0x7f0801f9;
        public static final int reward_img=0x7f0801fa;
        public static final int right_icon=0x7f0801fc;
        public static final int right_tv=0x7f0801fe;
        public static final int sign_in_tv=0x7f080214;
        public static final int state_tv=0x7f080223;
        public static final int status_bg=0x7f080225;
        public static final int submit_age_img=0x7f080228;
        public static final int submit_tv=0x7f08022a;
        public static final int text_tv=0x7f08023d;
        public static final int third_container=0x7f080244;
        public static final int third_tv=0x7f080245;
        public static final int title_tv=0x7f08024a;
        public static final int tmp_tv=0x7f08024b;
        public static final int tmp_tv2=0x7f08024c;
        public static final int toast_tv=0x7f08024d;
        public static final int toast_view=0x7f08024e;
        public static final int webView=0x7f08025b;

        private id() {}
    }

    public static final class layout {
        public static final int activity_apjaccount_center_fragment_cr=0x7f0b001c;
        public static final int activity_apjaccount_center_item_cr=0x7f0b001d;
        public static final int activity_apjlogin_callback=0x7f0b001e;
        public static final int activity_apjlogin_fragment_cr=0x7f0b001f;
        public static final int activity_apjpayment_item=0x7f0b0020;
        public static final int activity_payment_setting_fragment=0x7f0b0021;
        public static final int age_limit_item_layout=0x7f0b0023;
        public static final int apj_account_center_layout=0x7f0b008d;
        public static final int apj_activity_base=0x7f0b008e;
        public static final int apj_activity_web=0x7f0b008f;
        public static final int apj_age_layout=0x7f0b0090;
        public static final int apj_link_dialog_layout=0x7f0b0091;
        public static final int apj_link_third_cell=0x7f0b0092;
        public static final int apj_link_third_center_layout=0x7f0b0093;
        public static final int apj_loading_layout=0x7f0b0094;
        public static final int apj_nav_view_layout=0x7f0b0095;
        public static final int apj_new_device_layout=0x7f0b0096;
        public static final int apj_reset_email_layout=0x7f0b0097;
        public static final int apj_reset_password_layout=0x7f0b0098;
        public static final int apj_third_center_layout=0x7f0b0099;
        public static final int apj_toast_layout=0x7f0b009a;
        public static final int base_dialog_layout=0x7f0b009c;
        public static final int bubble_view_layout=0x7f0b009f;
        public static final int confirm_dialog_layout=0x7f0b00a8;
        public static final int forgot_password_dialog_layout=0x7f0b00ab;
        public static final int input_item_view=0x7f0b00ad;
        public static final int loading_view=0x7f0b00ae;
        public static final int login_dialog_layout=0x7f0b00af;
        public static final int protocol_layout=0x7f0b00c9;
        public static final int register_dialog_layout=0x7f0b00ca;

        private layout() {}
    }

    public static final class style {
        public static final int AlphaTheme=0x7f100002;
        public static final int DialogAnimation=0x7f1000a7;
        public static final int FullScreen=0x7f1000b7;

        private style() {}
    }

    public static final class styleable {
        public static final int APJAccountCenterItem_CR_bindType=0;
        public static final int APJAgeLimitItem_leftValue=0;
        public static final int APJAgeLimitItem_rightValue=1;
        public static final int APJInputItem_icon=0;
        public static final int APJInputItem_placeholder=1;
        public static final int APJInputItem_useEmail=2;
        public static final int APJInputItem_usePassword=3;
        public static final int APJInputItem_useSendButton=4;
        public static final int APJLinkThirdCell_bindType=0;
        public static final int APJPaymentSettingItem_value=0;
        public static final int BorderTextView_border_color=0;
        public static final int BorderTextView_border_width=1;
        public static final int BorderTextView_corner_radius=2;
        public static final int BorderTextView_inner_alpha=3;
        public static final int BorderTextView_inner_color=4;
        public static final int[] APJAccountCenterItem_CR=new int[]{R.attr.bindType};
        public static final int[] APJAgeLimitItem=new int[]{R.attr.leftValue, R.attr.rightValue};
        public static final int[] APJInputItem=new int[]{R.attr.icon, R.attr.placeholder, R.attr.useEmail, R.attr.usePassword, R.attr.useSendButton};
        public static final int[] APJLinkThirdCell=new int[]{R.attr.bindType};
        public static final int[] APJPaymentSettingItem=new int[]{R.attr.value};
        public static final int[] BorderTextView=new int[]{R.attr.border_color, R.attr.border_width, R.attr.corner_radius, R.attr.inner_alpha, R.attr.inner_color};

        private styleable() {}
    }

    public static final class xml {
        public static final int file_paths=0x7f120003;

        private xml() {}
    }
}
