/*
 * Binds the vertical navigation bar layout: back, browser, close, forward and refresh image
 * buttons plus the LinearLayout bar. inflate adds the layout's content to a required parent, then
 * bind looks up the six children inside that parent and stores the parent as the root. A missing
 * child fails the whole bind, with its resource name in the message.
 */
package com.ixtefen.sdk.android.webview.ui.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.webview.ui.R;

@SuppressWarnings("all")
public final class GarenaSdkLayoutVerticalNavigationBarBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final ImageView btnBrowser;
    @NonNull
    public final ImageView btnClose;
    @NonNull
    public final ImageView btnForward;
    @NonNull
    public final ImageView btnRefresh;
    @NonNull
    public final LinearLayout navigationBar;

    private GarenaSdkLayoutVerticalNavigationBarBinding(@NonNull View rootView, @NonNull ImageView btnBack, @NonNull ImageView btnBrowser, @NonNull ImageView btnClose, @NonNull ImageView btnForward, @NonNull ImageView btnRefresh, @NonNull LinearLayout navigationBar) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnBrowser = btnBrowser;
        this.btnClose = btnClose;
        this.btnForward = btnForward;
        this.btnRefresh = btnRefresh;
        this.navigationBar = navigationBar;
    }

    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    /**
     * The lookups are chained so each runs only if the one before found its view. A single absent
     * id therefore short-circuits the rest.
     */
    @NonNull
    public static GarenaSdkLayoutVerticalNavigationBarBinding bind(@NonNull View rootView) {
        int id;
        // Because id is overwritten right before each search, it still names the failed search
        // after the block is left. For example, if every button is found but navigation_bar is
        // not, id is R.id.navigation_bar.
        missingId: {
            id = R.id.btn_back;
            ImageView btnBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (btnBack != null) {
                id = R.id.btn_browser;
                ImageView btnBrowser = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (btnBrowser != null) {
                    id = R.id.btn_close;
                    ImageView btnClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
                    if (btnClose != null) {
                        id = R.id.btn_forward;
                        ImageView btnForward = (ImageView) ViewBindings.findChildViewById(rootView, id);
                        if (btnForward != null) {
                            id = R.id.btn_refresh;
                            ImageView btnRefresh = (ImageView) ViewBindings.findChildViewById(rootView, id);
                            if (btnRefresh != null) {
                                id = R.id.navigation_bar;
                                LinearLayout navigationBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                if (navigationBar != null) {
                                    // The root is not cast, so this binding accepts whatever view
                                    // it was handed, as long as all six children exist.
                                    return new GarenaSdkLayoutVerticalNavigationBarBinding(rootView, btnBack, btnBrowser, btnClose, btnForward, btnRefresh, navigationBar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Maps the failing id to its resource name, so the exception tells which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static GarenaSdkLayoutVerticalNavigationBarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The parameter annotation does not stop null at run time, so this check fails fast with
        // the argument's name.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // This inflate overload attaches the content to parent. bind is given parent, which
        // becomes the binding's root.
        inflater.inflate(R.layout.garena_sdk_layout_vertical_navigation_bar, parent);
        return bind(parent);
    }
}
