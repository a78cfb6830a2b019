package com.ixtefen.sdk.android.webview.manager

/**
 * Interface for Fullscreen Webview action buttons listeners
 */
interface WebViewFullscreenListener {
    
    /**
     * Refresh the webview
     */
    fun onRefreshButtonClick() {
    }

    /**
     * Go back to previous webview state
     */
    fun onGoBackButtonClick() {
    }

    /**
     * Go forward to next webview state
     */
    fun onGoForwardButtonClick() {
    }

    /**
     * Open current url in device default browser
     */
    fun onOpenInBrowserButtonClick() {
    }

    /**
     * Close fullscreen webview
     */
    fun onCloseButtonClick() {
    }

}
