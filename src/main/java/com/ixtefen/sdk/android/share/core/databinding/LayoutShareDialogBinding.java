/*
 * Binds the share dialog layout to typed view fields. Either inflate method inflates the layout
 * resource and passes its root to bind, which looks up eleven child views by id, casts each to its
 * expected widget type and hands them, with the RelativeLayout root, to the private constructor.
 * Every field is final and set once, so a binding holds fixed references to one inflated view
 * tree. Callers read the widgets directly and reach the tree through getRoot.
 */
package com.ixtefen.sdk.android.share.core.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.share.core.R;
import com.ixtefen.sdk.android.share.widget.VideoLayout;

@SuppressWarnings("all")
public final class LayoutShareDialogBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView remainingCharCount;

  @NonNull
  public final TextView sendButton;

  @NonNull
  public final EditText shareContent;

  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final VideoLayout shareVideoLayout;

  @NonNull
  public final TextView userName;

  private LayoutShareDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageView avatar,
      @NonNull ImageView closeButton, @NonNull TextView displayName, @NonNull View divider,
      @NonNull ImageView logo, @NonNull TextView remainingCharCount,
      @NonNull TextView sendButton, @NonNull EditText shareContent, @NonNull ImageView shareImage,
      @NonNull VideoLayout shareVideoLayout, @NonNull TextView userName) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.closeButton = closeButton;
    this.displayName = displayName;
    this.divider = divider;
    this.logo = logo;
    this.remainingCharCount = remainingCharCount;
    this.sendButton = sendButton;
    this.shareContent = shareContent;
    this.shareImage = shareImage;
    this.shareVideoLayout = shareVideoLayout;
    this.userName = userName;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShareDialogBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any missing view jump past the return to the error path. id is
    // assigned before every lookup, so on exit it holds the id that failed. For example, if avatar
    // is found but closeButton is not, id is R.id.closeButton when the block is left.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.displayName;
      TextView displayName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.divider;
      // divider is kept as a plain View, so no cast is applied to it.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.remainingCharCount;
      TextView remainingCharCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (remainingCharCount == null) {
        break missingId;
      }

      id = R.id.sendButton;
      TextView sendButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.shareContent;
      EditText shareContent = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (shareContent == null) {
        break missingId;
      }

      id = R.id.shareImage;
      ImageView shareImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (shareImage == null) {
        break missingId;
      }

      id = R.id.shareVideoLayout;
      VideoLayout shareVideoLayout = (VideoLayout) ViewBindings.findChildViewById(rootView, id);
      if (shareVideoLayout == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded. The cast of the root to RelativeLayout
      // happens last, so a missing child is reported before a root of the wrong type, which throws
      // ClassCastException.
      return new LayoutShareDialogBinding((RelativeLayout) rootView, avatar, closeButton,
          displayName, divider, logo, remainingCharCount, sendButton, shareContent, shareImage,
          shareVideoLayout, userName);
    }
    // Turns the failing id into its resource name, so the message names the missing view rather
    // than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LayoutShareDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShareDialogBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but with attach set to false lets the parent supply layout params
    // while the addView below does any attaching. bind then receives the layout root itself, not
    // the parent.
    View root = inflater.inflate(R.layout.layout_share_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
