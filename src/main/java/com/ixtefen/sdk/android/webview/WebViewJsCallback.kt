package com.ixtefen.sdk.android.webview

/**
 * Held by [WebViewCore] for the page's JavaScript events.
 */
interface WebViewJsCallback
