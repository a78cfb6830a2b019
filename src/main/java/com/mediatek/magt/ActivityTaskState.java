/*
 * Keeps one activity's task id, its latest lifecycle code and how often it was resumed, paused and
 * destroyed. The constructor counts the first code like any later one, so an entry created on a
 * resume starts with one resume.
 */
package com.mediatek.magt;

import android.app.Activity;

public final class ActivityTaskState {
    public final int taskId;
    // [0] pause count, [1] resume count, [2] destroy count
    public final int[] stateCounts = new int[3];
    public int state;

    public ActivityTaskState(Activity activity, int initialState) {
        taskId = activity.getTaskId();
        activity.hashCode();
        state = initialState;
        stateCounts[2] = 0;
        stateCounts[1] = 0;
        stateCounts[0] = 0;
        recordState(initialState);
    }

    /**
     * Codes 3, 4 and 6 bump their counters, other codes only replace state, and 0 throws
     * NullPointerException.
     */
    public final void recordState(int newState) {
        state = newState;
        switch (newState) {
            case 0:
                throw null;
            case 3:
                stateCounts[1] = stateCounts[1] + 1;
                return;
            case 4:
                stateCounts[0] = stateCounts[0] + 1;
                return;
            case 6:
                stateCounts[2] = stateCounts[2] + 1;
                return;
            default:
                return;
        }
    }
}
