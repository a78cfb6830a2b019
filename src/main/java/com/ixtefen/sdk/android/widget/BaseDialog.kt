/*
 * Dialog base with chainable helpers: one clears the window's dim-behind flag, the other shows
 * through the activity-aware showDialogSafely path, each returning this.
 */
package com.ixtefen.sdk.android.widget

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
internal abstract class BaseDialog(context: Context, themeResId: Int = 0) :
    Dialog(context, themeResId) {

    fun disableDimBackground(): BaseDialog {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return this
    }

    fun showSafely(): BaseDialog {
        showDialogSafely()
        return this
    }
}
