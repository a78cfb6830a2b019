/*
 * Choreographer frame callback that turns each frame time into predicted vsync times in the
 * manager's frameCallbackState, then re-posts itself. Each frame time is shifted forward by
 * 2,000,000 ns to form the target. The interval is the gap since the previous call, multiplied by
 * stepCount. The running flag is read under the manager's lock before reposting, so once running
 * is false no further frame is requested.
 */
package com.mediatek.magt;

import android.util.Log;
import android.view.Choreographer;

import androidx.annotation.Keep;

@Keep
public class MAGTVSync$VsyncCallback
implements Choreographer.FrameCallback {
    final VsyncManager this$0;
    /**
     * The frame time of the previous call. It starts at 0, so the first measured interval equals
     * the whole first frame time.
     */
    private long lastTime;

    @Override
    public void doFrame(long frameTimeNanos) {
        VsyncState vsyncState;
        long targetTime;
        try {
            VsyncManager manager = this.this$0;
            vsyncState = manager.frameCallbackState;
            if (vsyncState == null) {
                return;
            }
            targetTime = frameTimeNanos + 2000000L;
            long frameInterval = frameTimeNanos - this.lastTime;
            this.lastTime = frameTimeNanos;
            int stepCount = vsyncState.stepCount;
            // The timing is only advanced once every stepCount frames
            if (stepCount > 0 && (vsyncState.step = (vsyncState.step + 1) % stepCount) == 0) {
                // previousTime takes the old currentTime before it is replaced, so the state holds
                // the last two targets.
                vsyncState.previousTime = vsyncState.currentTime;
                vsyncState.currentTime = targetTime;
                // Example: frames 16,600,000 ns apart with stepCount 2 give an interval of
                // 33,200,000 ns. nextTime and afterNext then lie one and two intervals past
                // currentTime.
                vsyncState.interval = frameInterval * (long)stepCount;
                // A non-positive interval leaves the old nextTime and afterNext in place.
                if (vsyncState.interval > 0L) {
                    vsyncState.nextTime = targetTime + vsyncState.interval;
                    vsyncState.afterNext = vsyncState.nextTime + vsyncState.interval;
                }
            }
            Object object = manager.lock;
            synchronized (object) {
                if (this.this$0.running) {
                    Choreographer choreographer = Choreographer.getInstance();
                    MAGTVSync$VsyncCallback callback = this.this$0.frameCallback;
                    if (callback != null && choreographer != null) {
                        choreographer.postFrameCallback(callback);
                    }
                }
            }
            if (MAGTService.debugEnabled && MAGTService.verboseEnabled) {
                Log.d("MAGTVSync", String.format("[VSync doFrame] %d->%d->%d (interval: %d, VSyncStep: %d/%d)", vsyncState.previousTime, vsyncState.currentTime, vsyncState.nextTime, vsyncState.interval, vsyncState.step, vsyncState.stepCount));
            }
        }
        catch (Exception exception) {
            // The exception is printed and swallowed. If it is thrown before the repost, no
            // further frame callback is requested.
            exception.printStackTrace();
        }
    }

    public MAGTVSync$VsyncCallback(VsyncManager vsyncManager) {
        this.this$0 = vsyncManager;
        this.lastTime = 0L;
    }
}
