/*
 * A playback control bar that drives a MediaPlayerControl with a play/pause button and a seek bar
 * scaled to 0..1000. setMediaPlayer must supply the player before the controls do anything. Making
 * the view visible runs show(), which refreshes the progress, posts a progress loop that repeats
 * once per second of playback, and schedules an auto-hide. While the user drags the seek bar, the
 * progress loop and the hide timer stop and seeking goes straight to the player. Both restart when
 * the drag ends.
 */
package com.ixtefen.sdk.android.share.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.MediaController.MediaPlayerControl
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.share.core.R
import com.ixtefen.sdk.android.share.core.databinding.LayoutVideoControlBinding
import com.ixtefen.sdk.android.utils.LocaleUtils
import java.util.Formatter

@JacocoExcludeGenerated
class VideoControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val binding = LayoutVideoControlBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Auto-hide delay in milliseconds; show() schedules the hide only when this value is above
     * zero.
     */
    private var hideTimeoutInMs: Long = 3000

    private var dragging: Boolean = false
    private var player: MediaPlayerControl? = null
    private val formatBuilder = StringBuilder()
    /**
     * Writes into formatBuilder, which stringForTime clears before each format call.
     */
    private val formatter = Formatter(formatBuilder, LocaleUtils.getLocale())

    private val setProgressRunnable: Runnable = object : Runnable {
        override fun run() {
            val position = setProgress()
            if (!dragging && visibility == View.VISIBLE && player?.isPlaying() == true) {
                // Schedules the next run at the next whole second of playback, for example
                // position 2350 gives a delay of 650 ms; the loop stops while dragging, hidden or
                // paused.
                postDelayed(this, (1000 - position % 1000).toLong())
            }
        }
    }
    /**
     * Setting GONE goes through the overridden setVisibility, which calls hide().
     */
    private val hideRunnable = Runnable { visibility = View.GONE }

    private val seekListener = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (!fromUser) {
                return
            }
            val duration = player?.getDuration()?.toLong() ?: 0
            // Maps the 0..1000 seek scale to milliseconds, for example duration 90000 and progress
            // 250 give 22500; with no player the duration is 0.
            val newPosition = duration * progress / 1000L
            player?.seekTo(newPosition.toInt())
            binding.currentTime.text = stringForTime(newPosition.toInt())
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            show()
            dragging = true
            removeCallbacks(setProgressRunnable)
            // The hide countdown waits for the drag to end. onStopTrackingTouch starts it again.
            removeCallbacks(hideRunnable)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            dragging = false
            setProgress()
            updatePausePlay()
            show()
            post(setProgressRunnable)
        }
    }

    init {
        initView()
    }

    private fun disableUnsupportedButtons() {
        // The play button and seek bar are only ever disabled here, never re-enabled.
        if (player == null || !player!!.canPause()) {
            binding.playButton.isEnabled = false
        }
        if (player == null || (!player!!.canSeekBackward() && !player!!.canSeekForward())) {
            binding.progress.isEnabled = false
        }
    }

    /**
     * Only stops the progress loop; the visibility change itself happens in setVisibility after
     * this returns.
     */
    private fun hide() {
        if (visibility == View.VISIBLE) {
            removeCallbacks(setProgressRunnable)
        }
    }

    private fun initView() {
        binding.playButton.apply {
            requestFocus()
            setOnClickListener {
                pauseResume()
                show()
            }
        }
        binding.progress.apply {
            setOnSeekBarChangeListener(seekListener)
            // Matches the 0..1000 scale used by setProgress and the seek listener.
            max = 1000
        }
    }

    private fun pauseResume() {
        player?.apply {
            if (isPlaying()) {
                pause()
            } else {
                start()
            }
        }
        updatePausePlay()
    }

    private fun setProgress(): Int {
        if (player == null || dragging) {
            // Returning 0 makes the progress loop's next delay a full 1000 ms.
            return 0
        }
        val position = player!!.getCurrentPosition()
        val duration = player!!.getDuration()
        if (duration > 0) {
            // use long to avoid overflow
            val pos = 1000L * position / duration
            binding.progress.progress = pos.toInt()
        }
        val percent = player!!.getBufferPercentage()
        // Buffer percentage 0..100 is scaled to the bar's 0..1000 range.
        binding.progress.secondaryProgress = percent * 10

        binding.totalTime.text = stringForTime(duration)
        binding.currentTime.text = stringForTime(position)

        return position
    }

    private fun show() {
        // setVisibility calls this before super.setVisibility, so this branch runs only when the
        // view is changing from hidden to visible.
        if (visibility != View.VISIBLE) {
            setProgress()
            binding.playButton.requestFocus()
            disableUnsupportedButtons()
        }
        updatePausePlay()

        post(setProgressRunnable)

        if (hideTimeoutInMs > 0) {
            removeCallbacks(hideRunnable)
            // Removing the callback first restarts the countdown, so each interaction extends the
            // time until the view hides.
            postDelayed(hideRunnable, hideTimeoutInMs)
        }
    }

    private fun stringForTime(timeMs: Int): String {
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = (totalSeconds / 60) % 60
        val hours = totalSeconds / 3600
        formatBuilder.setLength(0)

        // For example, 3725000 ms gives 1:02:05, and 65000 ms gives 01:05.
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    private fun updatePausePlay() {
        if (player != null && player!!.isPlaying()) {
            binding.playButton.setImageResource(R.drawable.video_pause_button)
        } else {
            binding.playButton.setImageResource(R.drawable.video_play_button)
        }
    }

    fun setHideTimeout(timeout: Long) {
        hideTimeoutInMs = timeout
    }

    fun setMediaPlayer(player: MediaPlayerControl){
        this.player = player
        updatePausePlay()
    }

    override fun setVisibility(visibility: Int) {
        // show() and hide() run before super.setVisibility, so inside them visibility still holds
        // the previous value.
        if (visibility == View.VISIBLE) {
            show()
        } else {
            hide()
        }
        super.setVisibility(visibility)
    }

}
