/*
 * Dialog extensions that find the activity behind a dialog and show the dialog only while that
 * activity is neither finishing nor destroyed, handing whenDestroy a cleanup block that dismisses
 * it.
 */
@file:JvmName("BaseDialogKt")

package com.ixtefen.sdk.android.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.whenDestroy

@JacocoExcludeGenerated
internal fun Dialog.getActivity(): Activity? {
    ownerActivity?.let {
        return it
    }

    // Unwraps ContextWrapper layers through baseContext until an Activity appears; a non-wrapper
    // context ends the walk with null.
    var context: Context = context
    while (context is ContextWrapper) {
        if (context is Activity) {
            return context
        }
        context = context.baseContext
    }

    return null
}

@JacocoExcludeGenerated
internal fun Dialog.showDialogSafely() {
    // With no activity found, the dialog is still shown but no cleanup block is registered.
    getActivity()?.let { activity ->
        if (activity.isFinishing || activity.isDestroyed) {
            return@showDialogSafely
        }

        activity.whenDestroy {
            this@showDialogSafely.dismiss()
            (this@showDialogSafely as? LifecycleDialog)?.destroy()
        }
    }

    show()
}
