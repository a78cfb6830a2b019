/*
 * Supplies the horizontal layout of the WebView navigation bar, built from its generated view
 * binding at construction and exposed through the shared navigation bar contract as a root view
 * plus five button views.
 */
package com.ixtefen.sdk.android.webview.widget

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.webview.ui.databinding.GarenaSdkLayoutHorizontalNavigationBarBinding

@JacocoExcludeGenerated
internal class WebViewHorizontalNavigationBar(
    activity: Activity,
    parent: ViewGroup,
) : WebViewNavigationBar {

    /**
     * Inflated eagerly against the given parent, so every view property below resolves from this
     * single binding instance.
     */
    private val binding =
        GarenaSdkLayoutHorizontalNavigationBarBinding.inflate(
            activity.layoutInflater,
            parent,
        )

    override val root: View = binding.navigationBar

    override val openInBrowserButton: View = binding.btnBrowser

    override val goBackButton: View = binding.btnBack

    override val goForwardButton: View = binding.btnForward

    override val closeButton: View = binding.btnClose

    override val refreshButton: View = binding.btnRefresh
}
