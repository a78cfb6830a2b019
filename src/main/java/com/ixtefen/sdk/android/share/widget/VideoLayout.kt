/*
 * Stacks a LifecycleVideoView under a VideoControlView that starts hidden and is wired to the
 * video view as its player. Tapping the layout toggles the controls, and their setVisibility
 * override starts or stops progress updates and the auto-hide timer.
 */
package com.ixtefen.sdk.android.share.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class VideoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val videoView = LifecycleVideoView(context)
    val controlView = VideoControlView(context)

    init {
        addView(videoView)
        controlView.visibility = View.GONE
        // LifecycleVideoView, as a VideoView, implements MediaPlayerControl, so the controls act
        // directly on it.
        controlView.setMediaPlayer(videoView)
        addView(controlView)
        setOnClickListener {
            controlView.visibility = if (controlView.visibility == View.VISIBLE) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }
}
