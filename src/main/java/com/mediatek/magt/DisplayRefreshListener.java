/*
 * Watches display changes for the one display held by DisplayVsyncManager. When that display's
 * refresh rate differs from the stored one, it saves the new rate and calls updateVsyncSteps.
 * Events for other displays, additions and removals are ignored.
 */
package com.mediatek.magt;

import android.hardware.display.DisplayManager;
import android.view.Display;

public final class DisplayRefreshListener implements DisplayManager.DisplayListener {
    public final DisplayVsyncManager monitor;

    public DisplayRefreshListener(DisplayVsyncManager monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        Display display = this.monitor.display;
        // Also ignored while the manager has no display.
        if (display == null || display.getDisplayId() != displayId) {
            return;
        }
        float refreshRate = this.monitor.display.getRefreshRate();
        MonitorConfigImpl config = this.monitor.state13;
        if (config == null) {
            config = this.monitor.legacyState;
        }
        // Throws NullPointerException when neither state13 nor legacyState is set.
        config.getClass();
        // Exact float comparison, so any change, however small, recomputes the vsync steps.
        if (this.monitor.refreshRate != refreshRate) {
            String.format(
                    "Display Refresh Rate Changed: %.2f => %.2f Hz",
                    Float.valueOf(this.monitor.refreshRate),
                    Float.valueOf(refreshRate));
            this.monitor.refreshRate = refreshRate;
            this.monitor.updateVsyncSteps();
        }
    }

    @Override
    public final void onDisplayRemoved(int displayId) {
    }
}
