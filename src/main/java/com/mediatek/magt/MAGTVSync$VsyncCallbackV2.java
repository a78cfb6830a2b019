/*
 * Variant built on Choreographer's vsync callback, which supplies frame timelines, and writes into
 * the manager's separate vsyncCallbackState. The frame interval comes from the gap between the
 * expected presentation times of the first two timelines rather than the gap between calls. It is
 * scaled by stepCount as in the frame callback. The callback re-posts itself through
 * postVsyncCallback while the manager's running flag, read under its lock, is set.
 */
package com.mediatek.magt;

import android.view.Choreographer;

import androidx.annotation.Keep;

@Keep
public class MAGTVSync$VsyncCallbackV2
extends MAGTVSync$VsyncCallback
implements Choreographer.VsyncCallback {
    /**
     * A separate field from the parent's copy; the constructor sets both to the same manager.
     */
    final VsyncManager this$0;

    @Override
    public void onVsync(Choreographer.FrameData frameData) {
        VsyncState vsyncState;
        long targetTime;
        try {
            vsyncState = this.this$0.vsyncCallbackState;
            if (vsyncState == null) {
                return;
            }
            targetTime = frameData.getFrameTimeNanos() + 2000000L;
            // With fewer than two timelines this stays 0. The step still moves currentTime on, but
            // nextTime and afterNext keep their old values.
            long frameInterval = 0L;
            long timelineCount = 0L;
            Choreographer.FrameTimeline[] frameTimelines = frameData.getFrameTimelines();
            if (frameTimelines != null) {
                timelineCount = frameTimelines.length;
            }
            if (timelineCount >= 2L) {
                // Example: timelines presenting at 100,000,000 and 108,333,333 ns give 8,333,333
                // ns, which stepCount 3 turns into 24,999,999.
                frameInterval = frameTimelines[1].getExpectedPresentationTimeNanos() - frameTimelines[0].getExpectedPresentationTimeNanos();
            }
            int stepCount = vsyncState.stepCount;
            // The timing is only advanced once every stepCount frames
            if (stepCount > 0 && (vsyncState.step = (vsyncState.step + 1) % stepCount) == 0) {
                vsyncState.previousTime = vsyncState.currentTime;
                vsyncState.currentTime = targetTime;
                vsyncState.interval = frameInterval * (long)stepCount;
                if (vsyncState.interval > 0L) {
                    vsyncState.nextTime = targetTime + vsyncState.interval;
                    vsyncState.afterNext = vsyncState.nextTime + vsyncState.interval;
                }
            }
            Object object = this.this$0.lock;
            synchronized (object) {
                if (this.this$0.running) {
                    Choreographer choreographer = Choreographer.getInstance();
                    MAGTVSync$VsyncCallbackV2 callback = this.this$0.vsyncCallbackV2;
                    if (callback != null && choreographer != null) {
                        choreographer.postVsyncCallback(callback);
                    }
                }
            }
            if (MAGTService.debugEnabled && MAGTService.verboseEnabled) {
                String.format("[VSync onVsync] %d->%d->%d (interval: %d, VSyncStep: %d/%d)", vsyncState.previousTime, vsyncState.currentTime, vsyncState.nextTime, vsyncState.interval, vsyncState.step, vsyncState.stepCount);
            }
        }
        catch (Exception exception) {
            // Exceptions are printed and swallowed. One thrown before the repost stops further
            // vsync callbacks.
            exception.printStackTrace();
        }
    }

    public MAGTVSync$VsyncCallbackV2(VsyncManager vsyncManager) {
        super(vsyncManager);
        this.this$0 = vsyncManager;
    }
}
