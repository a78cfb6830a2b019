/*
 * Forwards flat primitive calls (ints, strings and arrays) to a binder-backed MagtService,
 * converting between flat int or long arrays and the service's parcel objects. Each public entry
 * point gets the service lazily through getServiceOrNull, which looks up the binder registered as
 * SERVICE_NAME by reflection, links a death recipient and caches the binder and the proxy in
 * volatile statics under the class lock. A Throwable from any call drops that cache through
 * clearService, so the next call reconnects. Int-returning methods give -7 when the service cannot
 * be reached, -2 for rejected arrays and -1 when the call throws, while void methods just return.
 * initialize must run first for the package name and signature to be filled in.
 */
package com.mediatek.magt.sdkbridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.mediatek.magt.BoostRequest;
import com.mediatek.magt.GameConfig;
import com.mediatek.magt.MagtService;
import com.mediatek.magt.PerfReport;
import com.mediatek.magt.SystemIndex;
import com.mediatek.magt.SystemIndex64;
import com.mediatek.magt.SystemInit;
import com.mediatek.magt.ThreadLoad;

import java.lang.reflect.Method;

public final class MagtServiceBridge {
    private static final String TAG = "MagtServiceBridge";
    private static final String SERVICE_NAME = "magt";
    private static final int ERROR_GENERAL = -1;
    private static final int ERROR_SUCCESS = 0;
    private static final int ERROR_BAD_PARAM = -2;
    private static final int ERROR_SERVICE_NA = -7;

    /**
     * Kept apart from cachedService so clearService can unlink the death recipient from the exact
     * binder it was linked to; both are null whenever no connection is held, and volatile lets the
     * fast path read them without the lock.
     */
    private static volatile IBinder cachedBinder;
    private static volatile MagtService cachedService;
    /**
     * Set only by initialize and read by toSystemInit and nativeGetPackageSignature; while it is
     * null the package name sent to the service is "" and the signature is an empty array.
     */
    private static volatile Context appContext;

    /**
     * One shared instance, because unlinkToDeath must be given the same recipient object that
     * linkToDeath registered; when the remote process dies the cache is dropped so the next call
     * looks the service up again.
     */
    private static final IBinder.DeathRecipient DEATH_RECIPIENT = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            clearService();
        }
    };

    private MagtServiceBridge() {
    }

    /**
     * No null check, so passing null puts the bridge back in the state where package-dependent
     * values come out empty.
     */
    public static void initialize(Context context) {
        appContext = context;
    }

    /**
     * slots needs at least five entries, but it is checked only after the service is reached, so
     * an unreachable service returns -7 before a short slots array can return -2; signature and
     * digest are attached as given, null included.
     */
    public static int nativeInit(
            int pid,
            int tid,
            int uid,
            int[] slots,
            byte[] signature,
            byte[] digest) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            SystemInit systemInit = toSystemInit(slots);
            if (systemInit == null) {
                return ERROR_BAD_PARAM;
            }
            systemInit.signature = signature;
            systemInit.digest = digest;
            // The service's own status is passed back unchanged, as in every int-returning
            // forwarder here.
            return service.init(pid, tid, uid, systemInit);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static void nativeRelease(int pid, int tid) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return;
        }
        try {
            service.release(pid, tid);
        } catch (Throwable t) {
            clearService();
        }
    }

    public static int nativeStartService(int level) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.startService(level);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static int nativeStopService(int level) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.stopService(level);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static int nativeQueryServiceVersion(int type) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.queryServiceVersion(type);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static int nativePredictWorkload(int type, int level, int mode) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.predictWorkload(type, level, mode);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static int nativePredictThreadWorkload(int type, int level, int tid, int mode) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.predictThreadWorkload(type, level, tid, mode);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    /**
     * A null json is sent as "", while length is passed through as given and is not compared with
     * the string's length.
     */
    public static int nativeSendConfigData(int length, String json) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.sendConfigData(length, json == null ? "" : json);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static int nativeSetBoostHint(int type, int threadId, int level, int stage, int requestId) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.setBoostHint(type, threadId, level, stage, requestId);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    /**
     * out is checked before the service lookup, so an array shorter than five entries returns -2
     * even when the service is down; the service fills the fresh BoostRequest, whose five slots
     * are copied into out[0..4].
     */
    public static int nativeQueryBoostHint(int requestId, int threadId, int[] out) {
        if (out == null || out.length < 5) {
            return ERROR_BAD_PARAM;
        }
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            BoostRequest request = new BoostRequest();
            int ret = service.queryBoostHint(requestId, threadId, request);
            out[0] = request.slot0;
            out[1] = request.slot1;
            out[2] = request.slot2;
            out[3] = request.slot3;
            out[4] = request.slot4;
            return ret;
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    /**
     * data holds length pairs; if it is too short, for example length 3 with fewer than 6 ints,
     * toGameConfigs yields an empty array and that is what gets sent, together with the unchanged
     * length.
     */
    public static int nativeUpdateGameConfig(int[] data, int length) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            GameConfig[] configs = toGameConfigs(data, length);
            return service.updateGameConfig(configs, length);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static int nativeInitGameConfig(int[] data, int length) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            GameConfig[] configs = toGameConfigs(data, length);
            return service.initGameConfig(configs, length);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    /**
     * Like the other void forwarders, a missing service or a failing call is dropped silently and
     * the caller gets no signal.
     */
    public static void nativeNotifyFramePhase(int timestampLo, int frameId, int phase,
                                              int reserved) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return;
        }
        try {
            service.notifyFramePhase(timestampLo, frameId, phase, reserved);
        } catch (Throwable t) {
            clearService();
        }
    }

    public static void nativeSyncRenderingFrameId(int pid, int tid, int frameId) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return;
        }
        try {
            service.syncRenderingFrameId(pid, tid, frameId);
        } catch (Throwable t) {
            clearService();
        }
    }

    public static void nativeSyncRenderingTimedFrameId(int pid, int tid, int frameId, int flags,
                                                       long timestamp) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return;
        }
        try {
            service.syncRenderingTimedFrameId(pid, tid, frameId, flags, timestamp);
        } catch (Throwable t) {
            clearService();
        }
    }

    public static void nativeSetSceneHint(String payload, int pid, int tid) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return;
        }
        try {
            service.setSceneHint(payload == null ? "" : payload, pid, tid);
        } catch (Throwable t) {
            clearService();
        }
    }

    public static void nativeNotifyAppState(String activity, String processName, int state, int pid,
                                            int flags) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return;
        }
        try {
            String proc = processName == null ? "" : processName;
            String act = activity == null ? "" : activity;
            service.notifyAppState(act, proc, state, pid, flags);
        } catch (Throwable t) {
            clearService();
        }
    }

    /**
     * Requires 1 <= length <= tids.length; for example tids of size 4 with length 5 returns -2,
     * and the whole tids array is sent to the service, not only its first length entries.
     */
    public static int nativeBoostCpuThreads(int[] tids, int length, int pid, int tid) {
        if (tids == null || length <= 0 || tids.length < length) {
            return ERROR_BAD_PARAM;
        }
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.boostCpuThreads(tids, pid, 0, 0, 0, tid);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    /**
     * The service method takes a third argument that this bridge always fixes at 0.
     */
    public static int nativeGaiHintCpu(int pid, int tid, int value1, int value2) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.gaiHintCpu(pid, tid, 0, value1, value2);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static int nativePerfHintWebkit(String[] urls, int length, int pid, int event) {
        if (urls == null || length <= 0 || urls.length < length) {
            return ERROR_BAD_PARAM;
        }
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.perfHintWebkit(urls, pid, 0, 0, 0, event);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static void nativeSetOption(int option, int value) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return;
        }
        try {
            service.setOption(option, value);
        } catch (Throwable t) {
            clearService();
        }
    }

    public static int nativeGetOption(int option) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.getOption(option);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static void nativeSetForeground(int pid, int tid) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return;
        }
        try {
            service.setForeground(pid, tid);
        } catch (Throwable t) {
            clearService();
        }
    }

    public static int nativeSetTargetFps(int targetFps, int priority) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.setTargetFps(targetFps, priority);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    /**
     * out needs 14 entries or the call returns -2, while idx0 to idx4 are optional: each is filled
     * only when it is non-null and holds at least three entries, and otherwise it is skipped
     * without error.
     */
    public static int nativeGetPerfReport(int[] out, int[] idx0, int[] idx1, int[] idx2,
                                          int[] idx3, int[] idx4) {
        if (out == null || out.length < 14) {
            return ERROR_BAD_PARAM;
        }
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            PerfReport report = new PerfReport();
            SystemIndex index0 = new SystemIndex();
            SystemIndex index1 = new SystemIndex();
            SystemIndex index2 = new SystemIndex();
            SystemIndex index3 = new SystemIndex();
            SystemIndex index4 = new SystemIndex();
            // All five SystemIndex objects are created and passed even when the matching caller
            // arrays are null, so the service always receives five filled-in targets.
            int ret = service.getPerfReport(report, index0, index1, index2, index3, index4);
            writePerfReport(out, report);
            writeSystemIndexIfPresent(idx0, index0);
            writeSystemIndexIfPresent(idx1, index1);
            writeSystemIndexIfPresent(idx2, index2);
            writeSystemIndexIfPresent(idx3, index3);
            writeSystemIndexIfPresent(idx4, index4);
            return ret;
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static int nativeQuerySystemIndex(int systemCode, int index, int[] out) {
        if (out == null || out.length < 3) {
            return ERROR_BAD_PARAM;
        }
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            SystemIndex systemIndex = new SystemIndex();
            int ret = service.querySystemIndex(systemCode, index, systemIndex);
            writeSystemIndex(out, 0, systemIndex);
            return ret;
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    /**
     * out holds length triples laid out back to back; length 4 needs out.length >= 12, and entry i
     * lands in out[3i], out[3i+1] and out[3i+2].
     */
    public static int nativeQuerySystemIndices(int systemCode, int indexCode, int[] out, int length) {
        if (out == null || length <= 0 || out.length < length * 3) {
            return ERROR_BAD_PARAM;
        }
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            SystemIndex[] indices = new SystemIndex[length];
            for (int i = 0; i < length; i++) {
                indices[i] = new SystemIndex();
            }
            int ret = service.querySystemIndices(systemCode, indexCode, indices, length);
            for (int i = 0; i < length; i++) {
                writeSystemIndex(out, i * 3, indices[i]);
            }
            return ret;
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    /**
     * Same layout as nativeQuerySystemIndices, with triples of longs taken from SystemIndex64.
     */
    public static int nativeQuerySystemIndices64(int systemCode, int indexCode, long[] out, int length) {
        if (out == null || length <= 0 || out.length < length * 3) {
            return ERROR_BAD_PARAM;
        }
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            SystemIndex64[] indices = new SystemIndex64[length];
            for (int i = 0; i < length; i++) {
                indices[i] = new SystemIndex64();
            }
            int ret = service.querySystemIndices64(systemCode, indexCode, indices, length);
            for (int i = 0; i < length; i++) {
                writeSystemIndex64(out, i * 3, indices[i]);
            }
            return ret;
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    /**
     * data packs four ints per thread, so length 2 reads data[0..7]; a short or null array is sent
     * as an empty ThreadLoad array with the original length.
     */
    public static int nativeRegisterCriticalThreads(int[] data, int length) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.registerCriticalThreads(toThreadLoads(data, length), length);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    public static int nativeUnregisterCriticalThreads(int[] tids, int length) {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            return service.unregisterCriticalThreads(tids, length);
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    /**
     * detachFd hands ownership of the raw descriptor to the caller, so the ParcelFileDescriptor no
     * longer closes it and the caller must; a null descriptor returns -7, as an unreachable
     * service does.
     */
    public static int nativeGetSharedMemFd() {
        MagtService service = getServiceOrNull();
        if (service == null) {
            return ERROR_SERVICE_NA;
        }
        try {
            ParcelFileDescriptor fd = service.getSharedMemFd();
            if (fd == null) {
                return ERROR_SERVICE_NA;
            }
            return fd.detachFd();
        } catch (Throwable t) {
            clearService();
            return ERROR_GENERAL;
        }
    }

    /**
     * Returns the encoded bytes of the first certificate, or an empty array when the context,
     * package manager, package name, signing info or certificates are missing or a lookup throws;
     * it never returns null.
     */
    public static byte[] nativeGetPackageSignature() {
        Context context = appContext;
        if (context == null) {
            return new byte[0];
        }
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (pm == null || packageName == null || packageName.length() == 0) {
                return new byte[0];
            }
            Signature[] signatures;
            // From API 28 on, SigningInfo is used: with several signers the current APK signers
            // are read, otherwise the signing certificate history, and in both cases only element
            // 0 is returned.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo packageInfo = pm.getPackageInfo(
                        packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo.signingInfo == null) {
                    return new byte[0];
                }
                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    signatures = packageInfo.signingInfo.getApkContentsSigners();
                } else {
                    signatures = packageInfo.signingInfo.getSigningCertificateHistory();
                }
            } else {
                signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                        .signatures;
            }
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return new byte[0];
            }
            return signatures[0].toByteArray();
        } catch (Throwable t) {
            return new byte[0];
        }
    }

    /**
     * Package-private hook that gives a caller outside this class a way to force a fresh lookup.
     */
    static void clearServiceForTests() {
        clearService();
    }

    /**
     * Double-checked locking: the volatile read avoids the lock once connected, and the recheck
     * inside the lock makes concurrent first callers share a single lookup. A null binder is not
     * cached, so every later call retries the lookup.
     */
    private static MagtService getServiceOrNull() {
        MagtService service = cachedService;
        if (service != null) {
            return service;
        }
        synchronized (MagtServiceBridge.class) {
            if (cachedService != null) {
                return cachedService;
            }
            try {
                // ServiceManager is a hidden API, so it is looked up reflectively.
                Method getService = Class
                        .forName("android.os.ServiceManager")
                        .getDeclaredMethod("getService", String.class);
                IBinder binder = (IBinder) getService.invoke(null, SERVICE_NAME);
                if (binder == null) {
                    return null;
                }
                // Linked before anything is cached; if the binder is already dead this throws, the
                // catch clears the cache and null is returned.
                binder.linkToDeath(DEATH_RECIPIENT, 0);
                cachedBinder = binder;
                cachedService = MagtService.MagtServiceStub.asInterface(binder);
                return cachedService;
            } catch (Throwable t) {
                clearService();
                return null;
            }
        }
    }

    /**
     * Synchronized with getServiceOrNull because binderDied runs on a binder thread; unlink
     * failures are ignored since the binder may already be gone, and both fields are nulled in
     * every case.
     */
    private static void clearService() {
        synchronized (MagtServiceBridge.class) {
            if (cachedBinder != null) {
                try {
                    cachedBinder.unlinkToDeath(DEATH_RECIPIENT, 0);
                } catch (Throwable ignored) {
                }
            }
            cachedBinder = null;
            cachedService = null;
        }
    }

    /**
     * Returns null when slots is null or shorter than five, and nativeInit turns that into -2; the
     * process and activity names are always "", and a new Binder is created on every call, so each
     * init sends its own token.
     */
    static SystemInit toSystemInit(int[] slots) {
        if (slots == null || slots.length < 5) {
            return null;
        }
        SystemInit init = new SystemInit();
        init.slot0 = slots[0];
        init.slot1 = slots[1];
        init.slot2 = slots[2];
        init.slot3 = slots[3];
        init.slot4 = slots[4];
        init.packageName = appContext == null ? "" : appContext.getPackageName();
        init.processName = "";
        init.activityName = "";
        init.binder = new Binder();
        return init;
    }

    /**
     * Entry i takes data[2i] and data[2i+1]; for example length 2 with data {a, b, c, d} gives
     * configs (a, b) and (c, d), while null data, length <= 0 or too few ints give an empty array.
     */
    private static GameConfig[] toGameConfigs(int[] data, int length) {
        if (data == null || length <= 0 || data.length < length * 2) {
            return new GameConfig[0];
        }
        GameConfig[] out = new GameConfig[length];
        for (int i = 0; i < length; i++) {
            GameConfig config = new GameConfig();
            config.slot0 = data[i * 2];
            config.slot1 = data[i * 2 + 1];
            out[i] = config;
        }
        return out;
    }

    /**
     * Entry i takes data[4i] through data[4i+3]; the same rejection rules as toGameConfigs apply,
     * with four ints per entry.
     */
    private static ThreadLoad[] toThreadLoads(int[] data, int length) {
        if (data == null || length <= 0 || data.length < length * 4) {
            return new ThreadLoad[0];
        }
        ThreadLoad[] out = new ThreadLoad[length];
        for (int i = 0; i < length; i++) {
            ThreadLoad load = new ThreadLoad();
            load.slot0 = data[i * 4];
            load.slot1 = data[i * 4 + 1];
            load.slot2 = data[i * 4 + 2];
            load.slot3 = data[i * 4 + 3];
            out[i] = load;
        }
        return out;
    }

    /**
     * No bounds check here; nativeGetPerfReport has already ensured out holds at least 14 entries.
     */
    private static void writePerfReport(int[] out, PerfReport report) {
        out[0] = report.value0;
        out[1] = report.value1;
        out[2] = report.value2;
        out[3] = report.value3;
        out[4] = report.value4;
        out[5] = report.value5;
        out[6] = report.value6;
        out[7] = report.value7;
        out[8] = report.value8;
        out[9] = report.value9;
        out[10] = report.value10;
        out[11] = report.value11;
        out[12] = report.value12;
        out[13] = report.value13;
    }

    private static void writeSystemIndexIfPresent(int[] out, SystemIndex index) {
        if (out == null || out.length < 3) {
            return;
        }
        writeSystemIndex(out, 0, index);
    }

    /**
     * Writes out[offset] through out[offset+2] with no bounds check, relying on the callers'
     * length checks.
     */
    private static void writeSystemIndex(int[] out, int offset, SystemIndex index) {
        out[offset] = index.slot0;
        out[offset + 1] = index.slot1;
        out[offset + 2] = index.slot2;
    }

    /**
     * The long counterpart of writeSystemIndex, with the same reliance on the caller's check that
     * out.length >= length * 3.
     */
    private static void writeSystemIndex64(long[] out, int offset, SystemIndex64 index) {
        out[offset] = index.slot0;
        out[offset + 1] = index.slot1;
        out[offset + 2] = index.slot2;
    }
}
