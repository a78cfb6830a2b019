/*
 * Holds one session's state. start records the service, session id, target fps, mode and init
 * data, and marks the session active. markPending turns a stop request into a flag, but only while
 * the session is active. updateThreadLoads stores the latest load samples and keeps the first
 * sample seen for each thread id across calls.
 */
package com.mediatek.magt;

import java.util.Calendar;
import java.util.HashMap;

public final class InitState {
    public boolean active;
    public int count;
    public final HashMap cache = new HashMap();
    public boolean enabled;
    public GameConfig[] gameConfigs;
    public boolean hasThreadLoads;
    public int mode;
    public MAGTService service;
    public int sessionId;
    public boolean stopRequested;
    public SystemInit systemInit;
    public int targetFps;
    /**
     * Keyed by Integer thread id. The values are copies, so later changes to the caller's
     * ThreadLoad objects do not reach this map.
     */
    public final HashMap threadLoadMap = new HashMap();
    public ThreadLoad[] threadLoads;
    public int threadLoadCount;
    public int state;

    public InitState() {
    }

    /**
     * Has no effect before start has run, because active is still false then.
     */
    public final void markPending() {
        if (this.active) {
            this.stopRequested = true;
        }
    }

    public final void start(MAGTService service, MAGTInitCache systemInit, int sessionId, int targetFps, int mode) {
        this.service = service;
        this.sessionId = sessionId;
        this.targetFps = targetFps;
        this.mode = mode;
        this.systemInit = systemInit;
        Calendar.getInstance().getTime();
        this.active = true;
        this.stopRequested = false;
    }

    /**
     * loadCount must not exceed the array length, and every entry below it must be non-null, or
     * the loop throws.
     */
    public final void updateThreadLoads(ThreadLoad[] threadLoads, int loadCount) {
        this.threadLoads = threadLoads;
        this.threadLoadCount = loadCount;
        int index = 0;
        // Keep a copy of the first sample seen for each thread id
        while (index < loadCount) {
            ThreadLoad threadLoad = threadLoads[index];
            if (!this.threadLoadMap.containsKey(threadLoad.tid)) {
                HashMap hashMap = this.threadLoadMap;
                Integer tid = threadLoad.tid;
                ThreadLoad copy = new ThreadLoad();
                copy.tid = threadLoad.tid;
                copy.maxLoad = threadLoad.maxLoad;
                copy.load = threadLoad.load;
                hashMap.put(tid, copy);
            }
            ++index;
        }
        // Once any id has been stored this stays true on later calls, because this method only
        // adds entries.
        this.hasThreadLoads = !this.threadLoadMap.isEmpty();
    }
}
