/*
 * Registers a share component that ServiceLoader can discover, which turns a share request into
 * the matching handler: video, image or text. It declares one platform type, and that value is the
 * same one each handler passes to AppManager.getInstalledPackageName. The caller builds a handler
 * here and then invokes share on it; the handler reports through its callback.
 */
package com.ixtefen.sdk.android.share.whatsapp

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.whatsapp.handler.WhatsAppImageContentHandler
import com.ixtefen.sdk.android.share.whatsapp.handler.WhatsAppTextContentHandler
import com.ixtefen.sdk.android.share.whatsapp.handler.WhatsAppVideoContentHandler
import com.ixtefen.sdk.android.share.whatsapp.model.WhatsAppShareImageContent
import com.ixtefen.sdk.android.share.whatsapp.model.WhatsAppShareVideoContent
import com.google.auto.service.AutoService

/**
 * AutoService writes the ServiceLoader registration entry for ShareComponent at build time, so the
 * class needs no manual listing.
 */
@AutoService(ShareComponent::class)
internal class WhatsAppShareComponent : ShareComponent() {

    /**
     * This array holds a single entry, so the component answers for exactly one platform type.
     */
    override val supportPlatformTypes: IntArray = intArrayOf(-3)

    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): ShareContentHandler<*>? {
        // Branches are tested top to bottom and the first type match wins; platformType is not
        // read. Unmatched content yields null.
        return when {
            content is WhatsAppShareVideoContent -> WhatsAppVideoContentHandler(
                activity,
                activityResultCaller
            )
            content is WhatsAppShareImageContent -> WhatsAppImageContentHandler(
                activity,
                activityResultCaller
            )
            content is ShareTextContent -> WhatsAppTextContentHandler(activity, activityResultCaller)
            else -> null
        }
    }
}
