package com.ixtefen.sdk.android.share.handler

import android.app.Activity
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.share.model.ShareContent

/**
 * The base implementation of share content handler
 * @param activity It can be type of [ShareContentOwner] or not.
 *  When it is type of [ShareContentOwner], [callback] set equal to [activity]
 * */
abstract class ShareContentHandler<T : ShareContent>(activity: Activity) {

    /**
     * This is null when the activity does not implement ShareContentOwner. Then callback starts as
     * null and content is always null.
     */
    private val owner: ShareContentOwner? = activity as? ShareContentOwner

    /**
     * Defaults to the owner but can be reassigned.
     */
    var callback: Callback<String>? = owner

    protected val content: ShareContent?
        get() = owner?.content


    abstract fun share(content: T)
}
