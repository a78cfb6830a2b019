/*
 * Binds the horizontal navigation bar layout: five button images and the LinearLayout bar that
 * holds them. inflate attaches the layout to a required parent and passes that parent to bind.
 * bind looks up the six children in turn and records the parent as the root.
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
public final class GarenaSdkLayoutHorizontalNavigationBarBinding {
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

    private GarenaSdkLayoutHorizontalNavigationBarBinding(@NonNull View rootView, @NonNull ImageView btnBack, @NonNull ImageView btnBrowser, @NonNull ImageView btnClose, @NonNull ImageView btnForward, @NonNull ImageView btnRefresh, @NonNull LinearLayout navigationBar) {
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
     * Each lookup is nested inside the previous success, so the first absent view stops the chain
     * and no later view is searched.
     */
    @NonNull
    public static GarenaSdkLayoutHorizontalNavigationBarBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup, so leaving the block through any failed check keeps
        // the failing id. For example, if btn_back and btn_browser are found but btn_close is
        // missing, id is left at R.id.btn_close.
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
                                    // rootView is kept as a plain View with no cast, so any root
                                    // type succeeds once all six children are found.
                                    return new GarenaSdkLayoutHorizontalNavigationBarBinding(rootView, btnBack, btnBrowser, btnClose, btnForward, btnRefresh, navigationBar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Converts the failing id into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static GarenaSdkLayoutHorizontalNavigationBarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Nullness annotations are not checked at run time, so a null parent is rejected
        // explicitly before inflation.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Inflating into parent attaches the content. bind then searches the parent's children, so
        // getRoot returns the caller's group.
        inflater.inflate(R.layout.garena_sdk_layout_horizontal_navigation_bar, parent);
        return bind(parent);
    }
}
