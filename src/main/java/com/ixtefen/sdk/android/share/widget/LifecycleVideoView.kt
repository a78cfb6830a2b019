package com.ixtefen.sdk.android.share.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.b1_2
import androidx.lifecycle.k_2
import androidx.lifecycle.r_2
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import z9.h_2

@JacocoExcludeGenerated
class LifecycleVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    private var lifecycle: k_2? = null
    private var isLoopPlay: Boolean = true

    private val viewTreeLifecycleDelegate = h_2.a { b1_2.a(this)?.lifecycle }

    init {
        // isLoopPlay is only read when the player is prepared, so setIsLoopPlay must be called
        // before the video is prepared to take effect.
        setOnPreparedListener { mediaPlayer ->
            mediaPlayer.isLooping = isLoopPlay
        }
    }

    private fun getViewTreeLifecycle(): k_2? = viewTreeLifecycleDelegate.value

    // An explicitly set lifecycle takes precedence over the one found in the view tree.
    private fun getLifecycle(): k_2? {
        return if (lifecycle == null) {
            getViewTreeLifecycle()
        } else {
            lifecycle
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        getLifecycle()?.d(this)
    }

    override fun onPause(owner: r_2) {
        super.onPause(owner)
        if (this.visibility == View.VISIBLE) {
            // The playback position in ms is kept in the view tag, which replaces any other tag
            // value. onResume reads it back as an Int.
            this.tag = currentPosition
        }
    }

    override fun onResume(owner: r_2) {
        super.onResume(owner)
        if (this.visibility == View.VISIBLE) {
            // No position was saved, because the view was not visible at pause, so playback stays
            // where it is.
            if (tag == null) {
                return
            }
            seekTo(tag as Int)
        }
    }

    fun setIsLoopPlay(isLoopPlay: Boolean) {
        this.isLoopPlay = isLoopPlay
    }

    fun setLifecycle(lifecycle: k_2?) {
        this.lifecycle = lifecycle
    }

    /**
     * setLifecycle should be called before this. Otherwise onDetachedFromWindow may call d on a
     * different lifecycle than the one used here.
     */
    override fun setVideoURI(uri: Uri?) {
        getLifecycle()?.apply {
            d(this@LifecycleVideoView)
            a(this@LifecycleVideoView)
        }
        super.setVideoURI(uri)
    }
}
