package com.ixtefen.sdk.android.user.identification.google;

public final class R {

    private R() {
    }
}
