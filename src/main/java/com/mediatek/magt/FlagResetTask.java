/*
 * Makes the tracker publish its state change once, then cancels itself so a repeating timer
 * schedule stops after that first run.
 */
package com.mediatek.magt;

import java.util.TimerTask;

public final class FlagResetTask
extends TimerTask {
    public final ActivityStateTracker handle;

    public FlagResetTask(ActivityStateTracker activityStateTracker) {
        this.handle = activityStateTracker;
    }

    @Override
    public final void run() {
        this.handle.publishStateChange();
        this.cancel();
    }
}
