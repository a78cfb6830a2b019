/*
 * A VideoView that observes a Lifecycle so playback position survives pause and resume. The
 * lifecycle is either one set explicitly or the view tree's. It registers itself as an observer
 * only once a URI has been set, either in setVideoURI or on a later attach, and unregisters on
 * detach. On pause it stores the current position in the view tag, and on resume it seeks back to
 * it. setLifecycle must be called before setVideoURI.
 */
package com.ixtefen.sdk.android.share.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
class LifecycleVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    private var lifecycle: Lifecycle? = null
    /**
     * Read only inside the prepared listener, so a change takes effect at the next prepare.
     */
    private var isLoopPlay: Boolean = true
    private var isVideoUriSet: Boolean = false

    /**
     * The lazy caches its first lookup, even a null one taken before the view is attached;
     * getViewTreeLifecycle then searches again on each call.
     */
    private val viewTreeLifecycleDelegate = lazy { findViewTreeLifecycleOwner()?.lifecycle }

    init {
        setOnPreparedListener { mediaPlayer ->
            mediaPlayer.isLooping = isLoopPlay
        }
    }

    private fun getViewTreeLifecycle(): Lifecycle? =
        viewTreeLifecycleDelegate.value ?: findViewTreeLifecycleOwner()?.lifecycle

    // An explicitly set lifecycle takes precedence over the one found in the view tree.
    private fun getLifecycle(): Lifecycle? {
        return if (lifecycle == null) {
            getViewTreeLifecycle()
        } else {
            lifecycle
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Without a URI the view is never registered, so lifecycle callbacks do nothing for an
        // empty player.
        if (isVideoUriSet) {
            getLifecycle()?.addObserver(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        getLifecycle()?.removeObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        if (this.visibility == View.VISIBLE) {
            // The position in milliseconds is kept in the view tag, replacing whatever tag the
            // view held; it is saved only while visible.
            this.tag = currentPosition
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (this.visibility == View.VISIBLE) {
            // A null tag means no position was saved, so there is nothing to restore.
            if (tag == null) {
                return
            }
            seekTo(tag as Int)
        }
    }

    fun setIsLoopPlay(isLoopPlay: Boolean) {
        this.isLoopPlay = isLoopPlay
    }

    fun setLifecycle(lifecycle: Lifecycle?) {
        this.lifecycle = lifecycle
    }

    /**
     * setLifecycle should be called before this. Otherwise onDetachedFromWindow may call removeObserver on a
     * different lifecycle than the one used here.
     */
    override fun setVideoURI(uri: Uri?) {
        // Removing and re-adding makes the lifecycle replay its events up to the current state, so
        // a lifecycle that is already resumed calls onResume again.
        getLifecycle()?.apply {
            removeObserver(this@LifecycleVideoView)
            addObserver(this@LifecycleVideoView)
        }
        // Lets onAttachedToWindow register the observer if the view is attached after the URI is
        // set.
        isVideoUriSet = true
        super.setVideoURI(uri)
    }
}
