package com.ixtefen.sdk.android.webview.widget

import android.view.View
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * Represents a navigation bar used in a WebView interface.
 *
 * This interface defines the structure for a navigation or control panel,
 * encapsulating standard navigation actions (e.g., back, forward, close, refresh).
 * Implementations of this interface may vary based on layout style (horizontal, vertical, etc.),
 * but are expected to follow a consistent structure for UI management and interaction.
 */
@JacocoExcludeGenerated
internal sealed interface WebViewNavigationBar {

    /**
     * The root view.
     */
    val root: View

    /**
     * The button to open the current URL in a web browser.
     */
    val openInBrowserButton: View

    /**
     * The button to navigate to the previous page in the WebView's history.
     */
    val goBackButton: View

    /**
     * The button to navigate to the next page in the WebView's history.
     */
    val goForwardButton: View

    /**
     * The button to close the WebView.
     */
    val closeButton: View

    /**
     * The button to reload the current page in the WebView.
     */
    val refreshButton: View
}
