/*
 * Lets an activity supply share content and receive share results as a Callback<String>.
 */
package com.ixtefen.sdk.android.share.handler

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.share.model.ShareContent

interface ShareContentOwner : Callback<String> {
    val content: ShareContent?
}
