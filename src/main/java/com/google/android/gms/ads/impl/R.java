package com.google.android.gms.ads.impl;

public final class R {

  private R() {}

  public static final class drawable {
    public static final int admob_close_button_black_circle_white_cross = 0x7f070056;
    public static final int admob_close_button_white_circle_black_cross = 0x7f070057;
    public static final int admob_close_button_white_cross = 0x7f070058;
    public static final int offline_dialog_background = 0x7f070120;
    public static final int offline_dialog_default_icon_42dp = 0x7f070121;

    private drawable() {}
  }

  public static final class id {
    public static final int offline_dialog_advertiser_name = 0x7f0801df;
    public static final int offline_dialog_image = 0x7f0801e0;
    public static final int offline_dialog_text = 0x7f0801e1;

    private id() {}
  }

  public static final class layout {
    public static final int offline_ads_dialog = 0x7f0b00c7;

    private layout() {}
  }

  public static final class string {
    public static final int native_body = 0x7f0f00db;
    public static final int native_headline = 0x7f0f00dc;
    public static final int native_media_view = 0x7f0f00dd;
    public static final int notifications_permission_confirm = 0x7f0f00df;
    public static final int notifications_permission_decline = 0x7f0f00e0;
    public static final int notifications_permission_title = 0x7f0f00e1;
    public static final int offline_dialog_image_description = 0x7f0f00e2;
    public static final int offline_dialog_text = 0x7f0f00e3;
    public static final int offline_notification_title = 0x7f0f00e4;
    public static final int offline_notification_title_with_advertiser = 0x7f0f00e5;
    public static final int offline_opt_in_confirm = 0x7f0f00e6;
    public static final int offline_opt_in_decline = 0x7f0f00e7;
    public static final int offline_opt_in_message = 0x7f0f00e8;
    public static final int offline_opt_in_title = 0x7f0f00e9;
    public static final int s1 = 0x7f0f00eb;
    public static final int s2 = 0x7f0f00ec;
    public static final int s3 = 0x7f0f00ed;
    public static final int s4 = 0x7f0f00ee;
    public static final int s5 = 0x7f0f00ef;
    public static final int s6 = 0x7f0f00f0;
    public static final int s7 = 0x7f0f00f1;
    public static final int watermark_label_prefix = 0x7f0f00f9;

    private string() {}
  }
}
