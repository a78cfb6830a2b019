package com.ixtefen.sdk.android.share.facebook.exts

import android.content.Intent
import android.net.Uri
import com.ixtefen.sdk.android.exts.putExtraUri
import com.ixtefen.sdk.android.utils.MetaDataProvider

/**
 * Put facebook app id into the intent
 */
fun Intent.setFacebookAppId() {
    // Attaches the app id under the extra key that Facebook platform intents read.
    putExtra(
        "com.facebook.platform.extra.APPLICATION_ID",
        MetaDataProvider.facebookAppId,
    )
}

/**
 * Put Sticker parameter into the intent
 */
fun Intent.setStickerUri(uri: Uri?) {
    // A null sticker leaves the intent unchanged, so a share can go ahead without one.
    if (uri == null) return
    putExtraUri(
        "interactive_asset_uri",
        uri,
        "com.facebook.katana",
        "com.facebook.lite"
    )
}
