package com.ixtefen.sdk.android.login.web.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.ixtefen.sdk.android.login.web.R;
import com.ixtefen.sdk.android.webview.InternalWebView;

/**
 * View binding for the login web auth activity layout.
 */
@SuppressWarnings("ALL")
public final class ActivityLoginWebAuthBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final InternalWebView webview;

  private ActivityLoginWebAuthBinding(@NonNull FrameLayout rootView, @NonNull TextView tvBack,
      @NonNull TextView tvClose, @NonNull InternalWebView webview) {
    this.rootView = rootView;
    this.tvBack = tvBack;
    this.tvClose = tvClose;
    this.webview = webview;
  }

  /**
   * Gets the root view.
   *
   * @return the root view.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Factory method.
   *
   * @param view the root view of the layout.
   * @return the instance of {@link ActivityLoginWebAuthBinding}.
   */
  @NonNull
  public static ActivityLoginWebAuthBinding bind(@NonNull View view) {
    // Declared outside the block so it still holds the id that failed after a break.
    int id;
    // Lookups run in order, and the first missing child breaks out, so only that id is reported.
    missingId: {
      id = R.id.tv_back;
      TextView tvBack = ViewBindings.findChildViewById(view, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tv_close;
      TextView tvClose = ViewBindings.findChildViewById(view, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.webview;
      InternalWebView webview = ViewBindings.findChildViewById(view, id);
      if (webview == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout, or a ClassCastException is thrown.
      return new ActivityLoginWebAuthBinding((FrameLayout) view, tvBack, tvClose, webview);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Factory method.
   *
   * @param inflater the inflater.
   * @return the instance of {@link ActivityLoginWebAuthBinding}.
   */
  @NonNull
  public static ActivityLoginWebAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Factory method.
   *
   * @param inflater the inflater.
   * @param parent the parent.
   * @param attachToParent whether to attach the root to the parent.
   * @return the instance of {@link ActivityLoginWebAuthBinding}.
   */
  @NonNull
  public static ActivityLoginWebAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, so the returned view is the layout root itself.
    View root = inflater.inflate(R.layout.activity_login_web_auth, parent, false);
    // When attachToParent is true, the parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
