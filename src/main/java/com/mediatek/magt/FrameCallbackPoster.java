/*
 * Runnable that, while the manager's suspended flag is true, posts the manager's vsync callback to
 * the Choreographer of the thread running it. On API 33 and later it posts vsyncCallbackV2 through
 * postVsyncCallback when that callback is set, otherwise vsyncCallback through postFrameCallback.
 * All of it runs under monitor.lock.
 */
package com.mediatek.magt;

import android.os.Build;
import android.view.Choreographer;

public final class FrameCallbackPoster implements Runnable {
    public final DisplayVsyncManager monitor;

    public FrameCallbackPoster(DisplayVsyncManager monitor) {
        this.monitor = monitor;
    }

    public final void run() {
        Choreographer instance;
        synchronized (monitor.lock) {
            if (monitor.suspended) {
                try {
                    instance = Choreographer.getInstance();
                    if (instance != null) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            MAGTVSync.VsyncCallbackV2 vsyncCallbackV2 =
                                    monitor.vsyncCallbackV2;
                            if (vsyncCallbackV2 == null) {
                                instance.postFrameCallback(monitor.vsyncCallback);
                            } else {
                                instance.postVsyncCallback(vsyncCallbackV2);
                            }
                        } else {
                            instance.postFrameCallback(monitor.vsyncCallback);
                        }
                    }
                } catch (Exception e) {
                    // Choreographer.getInstance throws on a thread without a Looper; such failures
                    // are printed here and not rethrown.
                    e.printStackTrace();
                }
            }
        }
    }
}
