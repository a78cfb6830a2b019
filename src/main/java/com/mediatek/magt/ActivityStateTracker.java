/*
 * Follows every activity's lifecycle through the Application callbacks and reports to the native
 * backend whether the app counts as foreground (3) or background (4). Each callback passes a code
 * from 1 (create) to 6 (destroy) to recordActivity. recordActivity updates per-task
 * ActivityTaskState entries under the map's lock. Once MAGTInitProvider.config is set, it
 * publishes at once on a resume, or on a pause moves deadline two seconds ahead and schedules
 * FlagResetTask. publishStateChange derives the state from the map and notifies NativeLibImpl only
 * when that state changes.
 */
package com.mediatek.magt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mediatek.magt.impl.NativeLibImpl;

import java.util.HashMap;
import java.util.Timer;

public final class ActivityStateTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Task id to a map of activity hashCode to ActivityTaskState; all access synchronizes on this
     * map.
     */
    public final HashMap activitiesByTask = new HashMap();
    /**
     * publishStateChange does nothing until System.currentTimeMillis reaches this value.
     */
    public long deadline = 0;
    /**
     * 0 until the first resume, then the backend's thread id, or -1 without a backend.
     */
    public int threadId = 0;
    /**
     * Last published state; because it starts at 3, nothing is sent until the app is first judged
     * background.
     */
    public int state = 3;

    private Timer resetTimer;

    public final void publishStateChange() {
        boolean interactive;
        int foregroundTaskId;
        if (System.currentTimeMillis() >= deadline) {
            int foregroundCount = 0;
            int foregroundTaskId2 = 0;
            synchronized (activitiesByTask) {
                for (Object mapObj : activitiesByTask.values()) {
                    HashMap map = (HashMap) mapObj;
                    for (Object stateObj : map.values()) {
                        ActivityTaskState state =
                                (ActivityTaskState) stateObj;
                        // Codes 1 to 3 count as interactive outright; higher codes fall back to
                        // the counters.
                        int zeroBased = StateCodeUtil.toZeroBased(state.state);
                        // still interactive while resumes outnumber pauses
                        interactive = zeroBased != 0
                                && zeroBased != 1
                                && zeroBased != 2
                                ? state.stateCounts[1] > state.stateCounts[0]
                                : true;
                        // Keeps the task id of the last interactive entry, or 0 when none is
                        // interactive.
                        foregroundTaskId = state.taskId;
                        if (!interactive) {
                            foregroundTaskId = foregroundTaskId2;
                        }
                        if (interactive) {
                            foregroundCount++;
                        }
                        foregroundTaskId2 = foregroundTaskId;
                    }
                }
            }
            // Example: an activity paused after two resumes (2 > 1) still counts, giving 3; no
            // interactive entry gives 4.
            int publishedState = foregroundCount > 0 ? 3 : 4;
            if (state != publishedState) {
                state = publishedState;
                int zeroBased2 = StateCodeUtil.toZeroBased(
                        state);
                NativeLibImpl nativeLibImpl = NativeLibHolder.impl;
                if (nativeLibImpl != null) {
                    nativeLibImpl.onStateChanged(foregroundTaskId2, zeroBased2);
                }
            }
        }
    }

    public final void recordActivity(Activity activity, int state) {
        int taskId = activity.getTaskId();
        int hashCode = activity.hashCode();
        synchronized (activitiesByTask) {
            // A destroy removes the entry but leaves the task's map in place, even when it is
            // empty; a destroy for an unknown task changes nothing.
            if (state == 6) {
                HashMap map = (HashMap) activitiesByTask.get(taskId);
                if (map != null) {
                    map.remove(hashCode);
                }
            } else if (!activitiesByTask.containsKey(taskId)) {
                HashMap map2 = new HashMap();
                map2.put(hashCode, new ActivityTaskState(activity, state));
                activitiesByTask.put(taskId, map2);
            } else {
                HashMap map3 = (HashMap) activitiesByTask.get(taskId);
                if (map3 != null) {
                    if (map3.containsKey(hashCode)) {
                        ActivityTaskState state3 = (ActivityTaskState) map3.get(hashCode);
                        if (state3 != null) {
                            state3.recordState(state);
                        }
                    } else {
                        map3.put(hashCode, new ActivityTaskState(activity, state));
                    }
                }
            }
        }
        long now2 = System.currentTimeMillis();
        if (MAGTInitProvider.config != null) {
            if (state != 0) {
                int lastState = state - 1;
                // lastState 2 is a resume, which is published immediately; lastState 3 is a pause,
                // which is deferred by 2000 ms on one daemon timer created on first use.
                if (lastState == 2) {
                    deadline = now2;
                    publishStateChange();
                } else if (lastState == 3) {
                    deadline = 2000 + now2;
                    if (resetTimer == null) {
                        resetTimer = new Timer(true);
                    }
                    resetTimer.schedule(new FlagResetTask(this), 2000);
                }
            } else {
                throw null;
            }
        }
    }

    public final void onActivityCreated(Activity activity, Bundle bundle) {
        recordActivity(activity, 1);
    }

    public final void onActivityStarted(Activity activity) {
        recordActivity(activity, 2);
    }

    public final void onActivityResumed(Activity activity) {
        recordActivity(activity, 3);
        // Both branches leave threadId equal to the backend's current thread id.
        if (threadId == 0) {
            NativeLibImpl mTKBackend = NativeLibHolder.impl;
            threadId = mTKBackend != null ? mTKBackend.getThreadId() : -1;
        } else {
            NativeLibImpl backend = NativeLibHolder.impl;
            int newTid = backend != null ? backend.getThreadId() : -1;
            if (threadId != newTid) {
                threadId = newTid;
            }
        }
    }

    public final void onActivityPaused(Activity activity) {
        recordActivity(activity, 4);
    }

    public final void onActivityStopped(Activity activity) {
        recordActivity(activity, 5);
    }

    public final void onActivityDestroyed(Activity activity) {
        recordActivity(activity, 6);
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
}
