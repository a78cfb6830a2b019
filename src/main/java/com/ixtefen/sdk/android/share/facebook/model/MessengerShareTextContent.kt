package com.ixtefen.sdk.android.share.facebook.model

import com.ixtefen.sdk.android.share.model.ShareContent
import kotlinx.parcelize.Parcelize

/**
 * A link sent through Messenger.
 */
@Parcelize
class MessengerShareTextContent(val link: String) : ShareContent
