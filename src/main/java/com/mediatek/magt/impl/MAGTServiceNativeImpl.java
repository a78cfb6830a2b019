/*
 * Implements MAGTService purely through native methods, so each call passes its arguments through
 * JNI to native code and returns the native result as is. The class holds no fields and adds no
 * checks of its own, so any state, handle lifetime or required call order lives outside the Java
 * code.
 */
package com.mediatek.magt.impl;

import com.mediatek.magt.BoostRequest;
import com.mediatek.magt.GameConfig;
import com.mediatek.magt.PerfReport;
import com.mediatek.magt.SystemIndex;
import com.mediatek.magt.SystemIndex64;
import com.mediatek.magt.ThreadLoad;

import service.MAGTService;

/**
 * Native code binds each method by this class's package and name, the method name and the
 * parameter types, so renaming or moving the class or changing any signature here breaks that
 * binding.
 */
public final class MAGTServiceNativeImpl implements MAGTService {
    @Override
    public native int getOption(int i);

    @Override
    public native int setOption(int i, int i2);

    @Override
    public native int init(int i, int i2, int i3, int i4, byte[] bArr);

    @Override
    public native long getTimeToNextVSyncNano(int i);

    @Override
    public native int predictWorkload(int i, int i2, int i3);

    @Override
    public native int initGameConfig(GameConfig[] gameConfigArr, int i);

    @Override
    public native void release(int i);

    @Override
    public native int boostGPU(int i, int i2, int i3);

    @Override
    public native int boostCPU(int i, int i2, int i3);

    @Override
    public native int setTargetFPS(int i, int i2);

    @Override
    public native int getThreadId();

    @Override
    public native int getProcessId();

    @Override
    public native void syncRenderingFrameId(int i);

    @Override
    public native int queryServiceVersion(int i);

    @Override
    public native int queryBoostGPU(BoostRequest boostRequest);

    @Override
    public native int queryBoostCPU(BoostRequest boostRequest);

    /**
     * Arrays and objects such as SystemIndex reach native code as references to the same Java
     * objects, so native code can read or fill their elements in place; this method and
     * querySystemIndices64 differ only in element class.
     */
    @Override
    public native int querySystemIndices(int i, int i2, SystemIndex[] systemIndexArr, int i3);

    @Override
    public native int querySystemIndices64(int i, int i2, SystemIndex64[] systemIndex64Arr, int i3);

    @Override
    public native int setDebugMode(int i);

    @Override
    public native int querySystemIndex(int i, int i2, SystemIndex systemIndex);

    @Override
    public native int getPerfReport(PerfReport perfReport, SystemIndex[] systemIndexArr, int i);

    @Override
    public native void setForeground(int i);

    @Override
    public native int startService(int i);

    @Override
    public native int stopService(int i);

    @Override
    public native int registerCriticalThreads(ThreadLoad[] threadLoadArr, int i);

    @Override
    public native int unregisterCriticalThreads(int[] iArr, int i);

    @Override
    public native int sendConfigData(int i, String str);

    @Override
    public native int updateGameConfig(GameConfig[] gameConfigArr, int i);

    @Override
    public native boolean isServiceConnected();
    @Override
    public native int dynaBoostGPU(int i, int i2, int i3);
}
