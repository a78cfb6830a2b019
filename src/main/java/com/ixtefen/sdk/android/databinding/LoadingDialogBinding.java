/*
 * Wraps the loading_dialog layout: inflate builds the view tree and bind wraps a root that already
 * exists. The class keeps only the root view.
 */
package com.ixtefen.sdk.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.R;

/**
 * Binds loading_dialog, whose root is a FrameLayout.
 */
@SuppressWarnings("all")
public final class LoadingDialogBinding {
    @NonNull
    private final FrameLayout rootView;

    private LoadingDialogBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static LoadingDialogBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException when the view is not a FrameLayout.
        return new LoadingDialogBinding((FrameLayout) rootView);
    }

    @NonNull
    public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the parent still supplies layout params; the view is
        // added below only when asked.
        View root = inflater.inflate(R.layout.loading_dialog, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must not be null, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }
}
