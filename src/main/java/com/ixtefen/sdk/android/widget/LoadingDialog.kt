/*
 * Non-cancelable loading indicator dialog with a transparent window background, whose content is
 * fixed to an 84dp square converted to pixels with the application's display metrics.
 */
package com.ixtefen.sdk.android.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.ViewGroup
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.databinding.LoadingDialogBinding
import kotlin.math.roundToInt

@JacocoExcludeGenerated
internal class LoadingDialog(context: Context) :
    BaseDialog(context, R.style.LoadingDialog) {

    private val binding = LoadingDialogBinding.inflate(layoutInflater)

    init {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val size = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            84f,
            MSDK.application.resources.displayMetrics
        ).roundToInt()
        setContentView(binding.root, ViewGroup.LayoutParams(size, size))

        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    /**
     * With respectConfig true the dialog shows only when MSDK.configs.loadingIndicatorEnable is
     * set; with false it always goes through showSafely. Returns this either way.
     */
    fun showSafely(respectConfig: Boolean) = apply {
        if (!respectConfig || MSDK.configs.loadingIndicatorEnable) {
            showSafely()
        }
    }
}
