package com.ixtefen.sdk.android.share.twitter;

public final class R {

    private R() {
    }
}
