/*
 * Binds the web view error overlay: two text buttons, a title and description, a caution image and
 * a LinearLayout background, all under a FrameLayout root. inflate creates the root, optionally
 * attaches it to a parent and calls bind. bind finds the six children by id in a nested chain and
 * throws with the name of the first one absent.
 */
package com.ixtefen.sdk.android.webview.ui.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.webview.ui.R;

@SuppressWarnings("all")
public final class GarenaSdkWebviewErrorOverlayBinding {
    /**
     * Declared as FrameLayout, so bind casts the root it receives, and a root of another type
     * throws ClassCastException.
     */
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final TextView btnClose;
    @NonNull
    public final TextView btnRetry;
    @NonNull
    public final TextView errorMessageDesc;
    @NonNull
    public final TextView errorMessageTitle;
    @NonNull
    public final ImageView icCaution;
    @NonNull
    public final LinearLayout rootBg;

    private GarenaSdkWebviewErrorOverlayBinding(@NonNull FrameLayout rootView, @NonNull TextView btnClose, @NonNull TextView btnRetry, @NonNull TextView errorMessageDesc, @NonNull TextView errorMessageTitle, @NonNull ImageView icCaution, @NonNull LinearLayout rootBg) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnRetry = btnRetry;
        this.errorMessageDesc = errorMessageDesc;
        this.errorMessageTitle = errorMessageTitle;
        this.icCaution = icCaution;
        this.rootBg = rootBg;
    }

    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static GarenaSdkWebviewErrorOverlayBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in the order close, retry, description, title, caution image, background. id
        // is updated before each one, so on failure it names the view not found. For example, a
        // missing title leaves id at R.id.error_message_title.
        missingId: {
            id = R.id.btn_close;
            TextView btnClose = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnClose != null) {
                id = R.id.btn_retry;
                TextView btnRetry = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (btnRetry != null) {
                    id = R.id.error_message_desc;
                    TextView errorMessageDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (errorMessageDesc != null) {
                        id = R.id.error_message_title;
                        TextView errorMessageTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (errorMessageTitle != null) {
                            id = R.id.ic_caution;
                            ImageView icCaution = (ImageView) ViewBindings.findChildViewById(rootView, id);
                            if (icCaution != null) {
                                id = R.id.root_bg;
                                LinearLayout rootBg = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                if (rootBg != null) {
                                    // Built only after all six lookups succeed. The cast happens
                                    // last, so a missing child is reported before a wrong root
                                    // type.
                                    return new GarenaSdkWebviewErrorOverlayBinding((FrameLayout) rootView, btnClose, btnRetry, errorMessageDesc, errorMessageTitle, icCaution, rootBg);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Resolves the failing id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static GarenaSdkWebviewErrorOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is inflated without parent layout params and left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GarenaSdkWebviewErrorOverlayBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false here even when attachToParent is true. parent only supplies layout
        // params, and the explicit addView below does the attaching.
        View root = inflater.inflate(R.layout.garena_sdk_webview_error_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
