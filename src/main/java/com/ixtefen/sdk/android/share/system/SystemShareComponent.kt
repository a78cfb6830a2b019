/*
 * Maps share content to the system share-sheet handlers. AutoService registers it as a
 * ShareComponent provider, so a service loader can find it.
 */
package com.ixtefen.sdk.android.share.system

import android.app.Activity

import androidx.activity.result.ActivityResultCaller

import com.ixtefen.sdk.android.share.ShareComponent
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareImageContent
import com.ixtefen.sdk.android.share.model.ShareVideoContent
import com.ixtefen.sdk.android.share.model.SystemShareTextContent
import com.google.auto.service.AutoService

@AutoService(ShareComponent::class)
class SystemShareComponent : ShareComponent() {
    /**
     * Only one platform type is listed.
     */
    override val supportPlatformTypes = intArrayOf(-1)

    override fun buildShareContentHandler(
        platformType: Int,
        content: ShareContent,
        activity: Activity,
        activityResultCaller: ActivityResultCaller,
    ): ShareContentHandler<*>? {
       // platformType is not consulted here, and the handler is chosen by the content's runtime
       // type. Any other content type gives null, meaning this component cannot share it.
       return when(content){
            is SystemShareTextContent -> SystemTextContentHandler(activity,activityResultCaller)
            is  ShareImageContent -> SystemImageContentHandler(activity,activityResultCaller)
            is  ShareVideoContent -> SystemVideoContentHandler(activity,activityResultCaller)
           else ->null
        }
    }
}
