/*
 * Carries the edited text, the optional link and the media URIs that the dialog passes to the view
 * model for sending.
 */
package com.ixtefen.sdk.android.share.ui.dialog

import android.net.Uri
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class ShareDialogContent(
    val text: String,
    val link: String?,
    val imageUri: Uri?,
    val videoUri: Uri?,
)
