package com.ixtefen.sdk.android.share.core;

@SuppressWarnings("all")
public final class R {

  private R() {
  }

  public static final class drawable {

    public static int share_close = 2131230958;

    public static int share_dialog_bg = 2131230959;

    public static int share_send_button_bg = 2131230960;

    public static int video_pause_button = 2131230995;

    public static int video_play_button = 2131230996;

    public static int video_seek_bar_progress = 2131230997;

    public static int video_seek_bar_thumb = 2131230998;

    private drawable() {
    }
  }

  public static final class id {

    public static int avatar = 2131296328;

    public static int closeButton = 2131296369;

    public static int current_time = 2131296386;

    public static int displayName = 2131296408;

    public static int divider = 2131296412;

    public static int logo = 2131296470;

    public static int play_button = 2131296512;

    public static int progress = 2131296514;

    public static int remainingCharCount = 2131296528;

    public static int sendButton = 2131296564;

    public static int shareContent = 2131296565;

    public static int shareImage = 2131296566;

    public static int shareVideoLayout = 2131296567;

    public static int total_time = 2131296644;

    public static int userName = 2131296692;

    private id() {
    }
  }

  public static final class layout {

    public static int layout_share_dialog = 2131492931;

    public static int layout_video_control = 2131492933;

    private layout() {
    }
  }
}
