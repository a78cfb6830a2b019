/*
 * Binds the video control layout, whose four child widgets (current and total time labels, a play
 * button and a seek bar) are looked up inside a parent view group. Unlike the share dialog
 * binding, inflation always attaches to a required parent and binds that parent. getRoot therefore
 * returns the caller's ViewGroup rather than a newly inflated root.
 */
package com.ixtefen.sdk.android.share.core.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.share.core.R;

@SuppressWarnings("all")
public final class LayoutVideoControlBinding {

  @NonNull
  private final View rootView;

  @NonNull
  public final TextView currentTime;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final SeekBar progress;

  @NonNull
  public final TextView totalTime;

  private LayoutVideoControlBinding(@NonNull View rootView, @NonNull TextView currentTime,
      @NonNull ImageView playButton, @NonNull SeekBar progress, @NonNull TextView totalTime) {
    this.rootView = rootView;
    this.currentTime = currentTime;
    this.playButton = playButton;
    this.progress = progress;
    this.totalTime = totalTime;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideoControlBinding bind(@NonNull View rootView) {
    int id;
    // Uses the same labelled-block pattern: when the block is left, id holds the lookup that
    // failed, and that id's resource name goes into the exception.
    missingId: {
      id = R.id.current_time;
      TextView currentTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (currentTime == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageView playButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.progress;
      SeekBar progress = (SeekBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.total_time;
      TextView totalTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (totalTime == null) {
        break missingId;
      }

      // rootView is stored uncast, so a root of any View type is accepted.
      return new LayoutVideoControlBinding(rootView, currentTime, playButton, progress, totalTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LayoutVideoControlBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected here with a
    // NullPointerException naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent. bind is then handed parent
    // itself, so the widgets are searched for among the parent's children.
    inflater.inflate(R.layout.layout_video_control, parent);
    return bind(parent);
  }
}
