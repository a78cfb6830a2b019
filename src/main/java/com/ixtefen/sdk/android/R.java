package com.ixtefen.sdk.android;

public final class R {
  private R() {}

  public static final class attr {
    public static int maxHeight = 0x7f040191;

    private attr() {}
  }

  public static final class color {
    public static int black_45 = 0x7f060022;

    public static int black_85 = 0x7f060023;

    public static int divider = 0x7f060063;

    public static int white_80 = 0x7f0600dc;

    private color() {}
  }

  public static final class dimen {
    public static int msdk_common_dialog_icon_size = 0x7f0700b0;

    public static int msdk_common_text_size_picker = 0x7f0700b1;

    private dimen() {}
  }

  public static final class drawable {
    public static int loading_bg = 0x7f0800dd;

    private drawable() {}
  }

  public static final class id {
    public static int msdk_tag_id_for_load_image_job = 0x7f0900e0;

    private id() {}
  }

  public static final class layout {
    public static int loading_dialog = 0x7f0c0047;

    private layout() {}
  }

  public static final class string {
    public static int back_button_text = 0x7f0f002d;

    public static int bonus = 0x7f0f002e;

    public static int close_button_text = 0x7f0f003b;

    public static int copy_to_clipboard = 0x7f0f006b;

    public static int copy_to_clipboard_failed = 0x7f0f006c;

    public static int create = 0x7f0f006f;

    public static int garena_sdk_login_ui_desc = 0x7f0f0079;

    public static int garena_sdk_login_ui_title = 0x7f0f007a;

    public static int msdk_startup_lazily = 0x7f0f0098;

    public static int okay = 0x7f0f0099;

    public static int recover_guest_permission_rationale = 0x7f0f00b1;

    public static int retry = 0x7f0f00b2;

    public static int share_sheet_title = 0x7f0f00c4;

    public static int topup = 0x7f0f0119;

    public static int twitter_post_tweet = 0x7f0f011b;

    public static int webview_init_error_desc = 0x7f0f0217;

    public static int webview_init_error_title = 0x7f0f0218;

    private string() {}
  }

  public static final class style {
    public static int Activity_BackgroundDim = 0x7f100000;

    public static int Activity_FadeInOut = 0x7f100001;

    public static int AppFullScreenTheme = 0x7f100009;

    public static int AppFullScreenTheme_Translucent = 0x7f10000a;

    public static int LoadingDialog = 0x7f1000d4;

    private style() {}
  }

  public static final class styleable {
    public static int[] MaxHeightScrollView = { 0x7f040191 };

    public static int MaxHeightScrollView_maxHeight = 0x00000000;

    private styleable() {}
  }

  public static final class xml {
    public static int shared_file_paths = 0x7f12000a;

    private xml() {}
  }
}
