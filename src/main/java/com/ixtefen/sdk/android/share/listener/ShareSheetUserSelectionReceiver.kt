package com.ixtefen.sdk.android.share.listener

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.ixtefen.sdk.android.exts.parcelable
import com.ixtefen.sdk.android.log.Logger

/**
 * Hears which app the player picked on the system's share sheet.
 */
class ShareSheetUserSelectionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.i("share sheet target: ${intent.parcelable<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)?.packageName}")
    }
}
