/*
 * Binds the web view activity layout, which has one required child, to a typed field. inflate
 * creates the layout root, optionally adds it to a parent and hands it to bind. bind finds the web
 * view by id and wraps it together with the RelativeLayout root. A missing child is reported by
 * its resource name.
 */
package com.ixtefen.sdk.android.webview.ui.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.webview.InternalWebView;
import com.ixtefen.sdk.android.webview.ui.R;

@SuppressWarnings("all")
public final class GarenaSdkActivityWebviewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final InternalWebView webView;

    private GarenaSdkActivityWebviewBinding(@NonNull RelativeLayout rootView, @NonNull InternalWebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static GarenaSdkActivityWebviewBinding bind(@NonNull View rootView) {
        int id;
        // There is only one lookup, so the block falls through to the error path only when the web
        // view is absent, with id still set to R.id.web_view.
        missingId: {
            id = R.id.web_view;
            InternalWebView webView = (InternalWebView) ViewBindings.findChildViewById(rootView, id);
            if (webView != null) {
                // The root is cast to RelativeLayout only after the web view is found, so a root
                // of another type throws ClassCastException at this point.
                return new GarenaSdkActivityWebviewBinding((RelativeLayout) rootView, webView);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static GarenaSdkActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GarenaSdkActivityWebviewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false gives the root layout params from parent without
        // adding it to parent. The addView below attaches it only when attachToParent is true.
        View root = inflater.inflate(R.layout.garena_sdk_activity_webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
