/*
 * Tracks the default display's refresh rate and the app's target frame rate, and derives a
 * whole-number vsync step count, meaning display refreshes per app frame. The constructor creates
 * one MonitorConfig and the matching vsync callback, chosen by whether the SDK is at least
 * TIRAMISU, and registers itself as the static instance. reset clears the timing counters under
 * lock, marks the manager suspended, recomputes steps and posts a FrameCallbackPoster to the main
 * looper. resume clears the suspended flag. When recomputed steps change and stepping ends up off,
 * the target FPS and step flag are sent to the service through setOption.
 */
package com.mediatek.magt;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayVsyncManager
{
    /**
     * Used only below TIRAMISU; state13 is used otherwise, so exactly one of the two is non-null
     * after construction.
     */
    public MonitorConfig legacyState = null;
    public MonitorConfig state13 = null;
    public Display display = null;
    public float refreshRate = 0;
    public int maxSupportedFps = 0;
    /**
     * Set by reset and cleared by resume, both under lock.
     */
    public boolean suspended = false;
    public MAGTVSync.VsyncCallbackV2 vsyncCallbackV2 = null;
    public MAGTVSync.VsyncCallback vsyncCallback = null;
    public final Object lock = new Object();

    /**
     * Assigned by the constructor, so the most recently constructed manager wins.
     */
    public static DisplayVsyncManager instance;

    public static boolean isInitialized()
    {
        return (instance != null);
    }

    public final void reset()
    {
        synchronized (lock)
        {
            if (state13 != null)
            {
                state13.timeE = 0;
                state13.timeD = 0;
                state13.timeC = 0;
                state13.timeB = 0;
                state13.timeA = 0;
                state13.timeH = 0;
                state13.count = 0;
            }

            if (legacyState != null)
            {
                legacyState.timeE = 0;
                legacyState.timeD = 0;
                legacyState.timeC = 0;
                legacyState.timeB = 0;
                legacyState.timeA = 0;
                legacyState.timeH = 0;
                legacyState.count = 0;
            }

            suspended = true;
        }

        // Needs no null check because the constructor built the config for this same SDK branch.
        // Enabling vsync before updateVsyncSteps keeps that call from returning early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            state13.vsyncEnabled = true;
        else
            legacyState.vsyncEnabled = true;

        updateVsyncSteps();

        // The FrameCallbackPoster runs on the main thread's looper; any failure to create the
        // handler or post is printed and swallowed.
        Looper looper = Looper.getMainLooper();
        if (looper != null)
        {
            Handler handler = null;

            try
            {
                handler = new Handler(looper);
                handler.post(new FrameCallbackPoster(this));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public DisplayVsyncManager()
    {
        instance = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            state13 = new MonitorConfig();
            vsyncCallbackV2 = new MAGTVSync.VsyncCallbackV2(this);
        }
        else
        {
            legacyState = new MonitorConfig();
            vsyncCallback = new MAGTVSync.VsyncCallback(this);
        }
    }

    public final void attachDisplay(Context context)
    {
        try
        {
            WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // isIteadStudio is true only when a WindowManager was returned. Otherwise display
            // stays null and refreshRate keeps its previous value.
            final boolean isIteadStudio = (mWindowManager != null);
            display = isIteadStudio ? mWindowManager.getDefaultDisplay() : null;

            if (display != null)
            {
                float rate = display.getRefreshRate();

                String.format("Display Refresh Rate: %f Hz", rate);
                refreshRate = rate;
            }

            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

            if (displayManager != null)
            {
                MAGTDisplayListener DisplayListener = new MAGTDisplayListener(this);

                // A null handler makes DisplayManager deliver listener callbacks on the calling
                // thread's looper.
                displayManager.registerDisplayListener(DisplayListener, null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears suspended under lock, then zeroes the active config's steps outside it without
     * touching stepsEnabled, so the next updateVsyncSteps sees a change whenever it computes a
     * nonzero step count.
     */
    public final void resume()
    {
        synchronized (lock)
        {
            suspended = false;
        }
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? state13 : legacyState).steps = 0;
    }

    public final void updateVsyncSteps()
    {
        MonitorConfig config = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? state13 : legacyState;

        // With vsync disabled, steps, stepsEnabled and needsUpdate all keep their last values.
        if (!config.vsyncEnabled)
            return;

        // Kept so that a change in the step count alone, with the enabled flag unchanged, still
        // triggers the update below.
        final int old_steps = config.steps;

        if (refreshRate > 0 && config.targetFps > 0)
        {
            // A maxSupportedFps of 0 means no cap is applied.
            if (maxSupportedFps > 0 && config.targetFps > maxSupportedFps)
            {
                config.steps = 0;
                String.format("Vsync Disabled: Vsync Target FPS > Supported Max Value (App: %d/ Max Supported: %d)",
                        config.targetFps, maxSupportedFps);
            }
            else
            {
                // Steps are only used when the display rate is a whole multiple of the target FPS.
                float fSteps = (refreshRate / config.targetFps);

                int steps = Math.round(fSteps);

                // Example: 120 Hz display and 60 FPS target give 2.0, so steps is 2. 90 Hz and 60
                // FPS give 1.5, which rounds to 2 but is 0.5 away, so steps is 0.
                if (Math.abs(fSteps - steps) < 0.001f) //EPSILON
                    config.steps = steps;
                else
                    config.steps = 0;

                String.format("Refresh Rate %.2f (Display: %.2f/ App: %d / Max Support: %d) => steps = %d",
                        fSteps, refreshRate, config.targetFps, maxSupportedFps, config.steps);
            }
        }
        else
        {
            config.steps = 0;
            String.format("ResetTime Skips (Display: %.2f/ App: %d) => steps = %d",
                    refreshRate, config.targetFps, config.steps);
        }

        // Any step count of 1 or more turns stepping on; 0 turns it off.
        boolean steps_enabled = config.steps >= 1;

        if (steps_enabled != config.stepsEnabled || old_steps != config.steps)
        {
            config.stepsEnabled = steps_enabled;

            // Only when stepping is off are options pushed straight away. When it is on,
            // needsUpdate is set instead for other code to act on.
            if (!config.stepsEnabled)
            {
                // state13 is preferred whatever the SDK, but since only one config exists this
                // resolves to the same object as config.
                MonitorConfig config2 = state13;
                if (config2 == null)
                    config2 = legacyState;

                if (config2 != null)
                {
                    // Send the target FPS.
                    MAGTServiceAPI.setOption(1003, config2.targetFps);

                    // Send whether steps are enabled.
                    MAGTServiceAPI.setOption(1004, config2.stepsEnabled ? 1 : 0);

                    // Cleared because the values were just pushed.
                    config2.needsUpdate = false;
                }
            }
            else
                config.needsUpdate = true;
        }
    }
}
