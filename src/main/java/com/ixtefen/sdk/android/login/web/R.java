package com.ixtefen.sdk.android.login.web;

public final class R {
  private R() {}

  public static final class id {
    public static int tv_back = 0x7f09018b;

    public static int tv_close = 0x7f09018c;

    public static int webview = 0x7f0901c1;

    private id() {}
  }

  public static final class layout {
    public static int activity_login_web_auth = 0x7f0c001e;

    private layout() {}
  }
}
