/*
 * Declares an empty abstract base type with no members of its own.
 */
package com.ixtefen.sdk.android.webview;

public abstract class WebViewBase {
}
