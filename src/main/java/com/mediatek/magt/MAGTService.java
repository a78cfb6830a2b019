/*
 * Connects a game client to a system performance service over binder and relays its requests.
 * Callers send numeric opcodes through CallIntMethod and CallObjectMethod, which check argument
 * array lengths and route to typed methods that forward to the remote MagtServiceInterface. The
 * handle is obtained lazily by fetchService or supplied by connectService, and is dropped on a
 * RemoteException or on binder death; initState then lets checkInitialization replay
 * initialization, game configs, critical threads and started features on a fresh handle. Reusable
 * ObjectArrayHolder caches carry the arrays marshalled to the service, vsync pacing state lives in
 * VsyncManager, and timers run the workload-advice and index-polling tasks whose cached data can
 * answer some queries locally.
 */
package com.mediatek.magt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Display;

import androidx.annotation.Keep;

import com.mediatek.magt.impl.NativeLibImpl;
import com.mediatek.magtlicense.MAGTAppLicense;

import license.AppLicenseSource;
import logging.DebugFlags;
import seed.LicenseSeedProvider;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Timer;

public final class MAGTService implements IMethodCall, IBinder.DeathRecipient {

	/**
	 * Static, so shared by every instance; setDebugMode derives debugEnabled from bit 0 of the
	 * mode and traceEnabled from bit 1, while initialize turns verboseEnabled on or off from
	 * service option 102.
	 */
	public static boolean debugEnabled = false;
	public static boolean verboseEnabled = false;
	public static boolean traceEnabled = false;
	/**
	 * Live remote handle; null means disconnected, and nearly every remote-calling method returns
	 * -6 early in that case and sets it back to null when the call throws RemoteException.
	 */
	public MagtServiceInterface service;
	/**
	 * Last handle resolved by connectService or fetchService; setDebugMode copies it back into
	 * service, and binderDied clears it together with service.
	 */
	public MagtServiceInterface cachedService;
	/**
	 * Parsed from the positive code returned by queryVersion; left unchanged when the service
	 * reports zero or a negative code.
	 */
	public MAGTVersion version;
	/**
	 * Records what was sent to the service (game configs, threads, feature bits, config data) so
	 * checkInitialization can resend it after a reconnect.
	 */
	public final InitState initState = new InitState();
	/**
	 * Runs workloadTask every 100 ms; created by startService with bit 0x40 or by
	 * setVsyncState(1), cancelled and set to null by stopService, setVsyncState(0) and
	 * releaseService.
	 */
	public Timer timer = null;
	public WorkloadAdviceTask workloadTask = null;
	/**
	 * When ready is true its timer has been scheduled, and the index queries read its cached
	 * samples instead of calling the service.
	 */
	public IndexPollTask indexPollTask = null;
	/**
	 * Set in initialize to the code returned by the app license source; releaseService uses it in
	 * place of a zero tid, and -1 means no value is held.
	 */
	public int pendingRenderTid = -1;

	static {
		// makes sure MAGTInitProvider is loaded before the service is used
		MAGTInitCache cache = MAGTInitProvider.initCache;
	}

	@Keep
	public MAGTService() {
	}

	/**
	 * Filled in place by opcodes 3, 4, 103 and 104 before initGameConfig or updateGameConfig sends
	 * the array to the service.
	 */
	public final ObjectArrayHolder gameConfigs = new ObjectArrayHolder(30, GameConfig.class, GameConfig[].class);
	/**
	 * Filled by registerThreadLoads, updateCriticalThreads and the replay in checkInitialization,
	 * then sent by registerCriticalThreads.
	 */
	public final ObjectArrayHolder threadLoads = new ObjectArrayHolder(30, ThreadLoad.class, ThreadLoad[].class);
	/**
	 * Report object that getPerfIndices refreshes on each call and exports into the caller's
	 * advice array.
	 */
	public final PerfReport perfReport = new PerfReport();
	/**
	 * Output buffer for querySystemIndices; its contents are read back by opcode 6 and
	 * fetchSystemIndices after each query.
	 */
	public final ObjectArrayHolder systemIndices = new ObjectArrayHolder(100, SystemIndex.class, SystemIndex[].class);
	/**
	 * Five entries are reserved by initialize, and getPerfReport reads slots 0 to 4 as the
	 * per-report index values.
	 */
	public final ObjectArrayHolder perfIndices = new ObjectArrayHolder(100, SystemIndex.class, SystemIndex[].class);
	/**
	 * 64-bit counterpart of systemIndices, used by querySystemIndices64, opcode 7 and
	 * fetchSystemIndices64.
	 */
	public final ObjectArrayHolder systemIndices64 = new ObjectArrayHolder(100, SystemIndex64.class, SystemIndex64[].class);

	/**
	 * debugMode is the last mask passed to setDebugMode; activeDebugMode is the positive value of
	 * option 102 adopted at initialize, or 0; vsyncFlag is option 1201, and when positive
	 * setOption uses the per-pid call.
	 */
	public int debugMode = 0;
	public int activeDebugMode = 0;
	public int vsyncFlag = 0;

	// returns 0 if the MD5 trailer matches, 1 if it does not, -1 if the data is no license
	public static int verifyLicense(final byte[] license) {
		// Needs at least 20 bytes: a 4-byte header plus a 16-byte MD5 trailer. For a 36-byte
		// license the first 20 bytes are hashed and compared with bytes 20 to 35.
		if (license != null
				&& license.length >= 0x14
				&& ((char) license[0x00] == 'A')
				&& ((char) license[0x01] == 'L')
				&& ((char) license[0x02] == '@')
				&& ((char) license[0x03] == '{')) {
			try {
				// Number of bytes covered by the digest, meaning everything before the 16-byte
				// trailer.
				final int length = license.length - 0x10;
				final byte[] signature = new byte[0x10];
				System.arraycopy(license, license.length - 0x10, signature, 0x00, signature.length);
				MessageDigest digest = null;
				digest = MessageDigest.getInstance("MD5");
				if (digest != null) {
					digest.update(license, 0x00, length);
					if (!Arrays.equals(digest.digest(), signature)) {
						return 1;
					}
					return 0;
				}
			} catch (Exception e) {
				// A failure such as MD5 being unavailable falls through to -1, the same result as
				// a non-license input.
				e.toString();
			}
		}
		return -1;
	}

	// ================= vSync Accessor ================= //

	public static long getTimeToNextVSync2(int targetFPS) {
		// Gives nanoseconds to wait until the next vsync boundary, 0 to go at once, -1 when no
		// wait is computed, -6 without a VsyncManager and -7 when it is not in the suspended
		// state.
		if (!VsyncManager.isInitialized()) return -6L;
		final VsyncManager m = VsyncManager.instance;
		if (!m.suspended) return -7L;
		long time = System.nanoTime();
		final Object lock = m.lock;
		// The lock guards the state objects and refresh values that updateVsyncSteps reads, and
		// suspended is tested again while it is held.
		synchronized (lock) {
			VsyncState target = m.state13;
			// state13 takes priority over legacyState; when state13 is null, target is reassigned
			// to legacyState below, so s and target are then the same object.
			VsyncState s = target != null ? target : m.legacyState;
			if (m.suspended && s != null) {
				// A different requested FPS updates the target, marks it dirty when the FPS or the
				// display refresh rate changed, recomputes the steps, restarts timing from now and
				// returns -1 so the caller does not wait on stale boundaries.
				if (targetFPS != s.targetFps) {
					if (target == null) {
						target = m.legacyState;
					}
					if (target.targetFps != targetFPS) {
						target.targetFps = targetFPS;
						target.dirty = true;
					}
					Display display = m.display;
					if (display != null) {
						float fps = display.getRefreshRate();
						if (m.refreshRate != fps) {
							m.refreshRate = fps;
							target.dirty = true;
						}
					}
					m.updateVsyncSteps();
					if (debugEnabled && verboseEnabled) {
						String.format("getTimeToNextVSync() @ %d, time = %d, frame time = %d, target mismatch (%d != %d)",
								time, s.startTime, s.frameTime, targetFPS, s.targetFps);
					}
					s.startTime = time;
					return -1L;
				}
				// Queued options are pushed once through the static API: 1003 carries the target
				// FPS and 1004 the advanced flag as 1 or 0, then the flag is cleared so later
				// calls skip this.
				if (s.optionsPending) {
					if (target == null) {
						target = m.legacyState;
					}
					if (target != null) {
						MAGTServiceAPI.setOption(1003, target.targetFps);
						MAGTServiceAPI.setOption(1004, target.advanced ? 1 : 0);
						target.optionsPending = false; // reset flag
					}
				}
				// Only advanced states with a non-negative sync mode compute a wait; any other
				// state returns -1 below.
				if (s.syncMode >= 0 && s.advanced) {
					long diff = time - s.startTime;
					// A full frame or more has passed since the last boundary, so the caller is
					// late: timing restarts from now and 0 means render immediately. A startTime
					// of 0 means there is no previous boundary, so this shortcut is skipped.
					if (diff >= s.frameTime && s.startTime != 0L) {
						if (debugEnabled && verboseEnabled) {
							String.format("getTimeToNextVSync() [Over 1 Sync] @ %d, time = %d, frame time = %d, diff = %d (%d vsync)",
									time, s.startTime, s.frameTime, diff, s.frameTime > 0 ? diff / s.frameTime : 0L);
						}
						if (diff < 0) {
							String.format("Unexpected getTimeToNextVSync() @ %d, diff = %d", time, diff);
						}
						s.startTime = time;
						return 0L;
					}
					// The boundaries are tested from latest to earliest, so the first one exceeded
					// decides the result. Past vsync3 there is no later step, so timing restarts
					// and 0 is returned.
					if (time > s.vsync3) {
						if (s.startTime != 0L) {
							String.format("Unexpected vSync access(now > vsync3): " +
											"now: %d, startTime: %d, frameTime: %d, diff: %d",
									time, s.startTime, s.frameTime, diff);
						}
						// We skip here, so we move to next vSync
						s.startTime = time; // reset start time
						return 0L;
					}
					// Between vsync2 and vsync3 the wait is to vsync3. Example: vsync2 = 100,
					// vsync3 = 116, now = 105 gives startTime 116 and a return of 11.
					if (time > s.vsync2) {
						s.startTime = s.vsync3;
						diff = s.startTime - time;
						if (debugEnabled && verboseEnabled) {
							String.format("getTimeToNextVSync() @ %d, time = %d, frame time = %d, diff = %d (%d vsync)",
									time, s.startTime, s.frameTime, diff, s.frameTime > 0 ? diff / s.frameTime : 0L);
						}
						return diff;
					}
					if (time > s.vsync1) {
						s.startTime = s.vsync2;
						diff = s.startTime - time;
						if (debugEnabled && verboseEnabled) {
							String.format("getTimeToNextVSync() @ %d, time = %d, frame time = %d, diff = %d (%d vsync)",
									time, s.startTime, s.frameTime, diff, s.frameTime > 0 ? diff / s.frameTime : 0L);
						}
						return diff;
					}
					if (time > s.vsync0) {
						s.startTime = s.vsync1;
						diff = s.startTime - time;
						if (debugEnabled && verboseEnabled) {
							String.format("getTimeToNextVSync() @ %d, time = %d, frame time = %d, diff = %d (%d vsync)",
									time, s.startTime, s.frameTime, diff, s.frameTime > 0 ? diff / s.frameTime : 0L);
						}
						return diff;
					}
					// Before vsync0 the start is pinned to vsync0 and -1 is returned without a
					// wait value.
					s.startTime = s.vsync0;
					return -1L;
				}
			}
		}
		return -1L;
	}

	/**
	 * Builds a "call function = name: hint" message, taking the name from the stack frame at index
	 * 4, or from the last frame when the stack is shorter (with 3 frames, index 2 is used).
	 */
	public static void logCall(final String hint) {
		String method = "[No Method]";
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// frame 4 is the caller of the method that logs
		if (stackTrace != null && stackTrace.length > 0) {
			method = stackTrace[4 >= stackTrace.length ? stackTrace.length-1 : 4].getMethodName();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("call function = ").append(method).append(": ").append(hint);
	}

	/**
	 * Connects on demand first. A positive code is parsed into version, and the raw code is
	 * returned either way; 0 means no handle or a failed call.
	 */
	public final int queryVersion(int date) {
		if (debugEnabled) logCall(String.valueOf(date));
		if (service == null) {
			fetchService();
		}
		if (service != null) {
			try {
				int code = service.queryVersion(date);
				if (code > 0) {
					version = MAGTVersion.FromCode(code);
					if (debugEnabled && verboseEnabled) {
						String.format("service Version (%d, %d, %d)", version.major, version.minor, version.patch);
					}
				}
				return code;
			} catch (RemoteException re) {
				service = null;
				initState.markPending();
				re.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * The service check comes before the argument check, so a call with no handle returns -6 even
	 * when max is invalid; max of zero or less gives -2. reserve sizes the cache and returns the
	 * length used for the remote call.
	 */
	public final int querySystemIndices64(int idx, int len, int max) {
		if (service == null) return -6;
		if (max <= 0) return -2;
		final int aLen = systemIndices64.reserve(max);
		if (debugEnabled) logCall(String.valueOf(idx));
		int code = -6;
		try {
			// Cached samples answer only plain queries (len 0) for ids below 1200 outside 700 to
			// 799. For example id 650 is served by the poll task, while 750 or 1300 go to the
			// service.
			if (indexPollTask != null
					&& indexPollTask.ready
					&& len == 0
					&& (idx < 700 || idx >= 800)
					&& idx < 1200) {
				code = indexPollTask.readSamples64(idx, (SystemIndex64[]) systemIndices64.cache);
			} else code = service.querySystemIndices64(idx, len, (SystemIndex64[]) systemIndices64.cache, aLen);
			if (debugEnabled && verboseEnabled) {
				String.format("querySystemIndices64 (id %d, arg %d): ret = %d", idx, len, code);
				final SystemIndex64[] caches = (SystemIndex64[]) systemIndices64.cache;
				for (int i = 0; i < aLen && i < caches.length && i < code; ++i) {
					final SystemIndex64 tIndex = caches[i];
					String.format("querySystemIndices64 [%d]: = {#:%d, v[%d , %d]}",
							i, tIndex.id, tIndex.value0, tIndex.value1);
				}
			}
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			code = -6;
		}
		return code;
	}

	/**
	 * Accepts every code and does nothing.
	 */
	@Override
	public final void CallVoidMethod(final int code, final int[] ints) {
	}

	/**
	 * Dispatches by opcode; too few arguments, an unknown code or any exception from a handler (a
	 * null array, for example) all return -2.
	 */
	@Override
	public final int CallIntMethod(final int code, final int[] ints, final long[] longs) {
		try {
			switch (code) {
				case 2: {
					return checkInitialization();
				}
				case 112: {
					if (ints.length < 1) return -2;
					return startService(ints[0]);
				}
				case 113: {
					if (ints.length < 1) return -2;
					return stopService(ints[0]);
				}
				case 9: {
					if (ints.length < 1) return -2;
					return setDebugMode(ints[0]);
				}
				case 115: {
					if (ints.length < 2) return -2;
					return setOption(ints[0], ints[1]);
				}
				// Option reads are done inline: -6 without a handle or after a RemoteException,
				// otherwise the service's value.
				case 116: {
					if (ints.length < 1) return -2;
					int option = ints[0];
					int value = -6;
					if (service != null) {
						if (debugEnabled) logCall(String.valueOf(option));
						try {
							value = service.getOption(option);
						} catch (RemoteException re) {
							service = null;
							initState.markPending();
							re.printStackTrace();
						}
					}
					return value;
				}
				case 10: {
					if (ints.length < 1) return -2;
					return queryVersion(ints[0]);
				}
				// Release has no result, so 0 is returned even when there was no handle.
				case 102: {
					if (ints.length < 1) return -2;
					releaseService(ints[0]);
					return 0;
				}
				// longs[0] gets the raw wait; the int result keeps only error codes below -1. For
				// example -7 is returned as -7, while -1 or a positive wait gives 0.
				case 122: {
					if (ints.length < 1 || longs.length < 1)
						return -2;
					long next = getTimeToNextVSync2(ints[0]);
					longs[0] = next;
					return next < -1L ? (int) next : 0;
				}
				case 123: {
					if (ints.length < 4 || longs.length < 1) return -2;
					int type = ints[0];
					int arg1 = ints[1];
					int arg2 = ints[2];
					int arg3 = ints[3];
					// Event delivery is tagged with the pid cached at initialize, and returns 0
					// only when the remote call completes.
					long value = longs[0];
					if (service != null) {
						if (debugEnabled) logCall(String.valueOf(type));
						try {
							service.notifyEvent(MAGTInitProvider.initCache.pid, type, arg1, arg2, arg3, value);
							return 0;
						} catch (RemoteException re) {
							service = null;
							initState.markPending();
							re.printStackTrace();
						}
					}
					return -6;
				}
				// ints[1] goes to the renderTid parameter of syncRenderingFrameId and longs[0] to
				// its FPS argument; the result is always 0 once the argument check passes.
				case 114: {
					if (ints.length < 2 || longs.length < 1) return -2;
					int frameId = ints[0];
					int tidType = ints[1];
					long tempFPS = longs[0];
					syncRenderingFrameId(frameId, tidType, tempFPS);
					return 0;
				}
				case 109: {
					if (ints.length < 1) return -2;
					int state = ints[0];
					setVsyncState(state);
					return 0;
				}
				case 120: {
					if (ints.length < 2) return -2;
					int tid = ints[0]; int fps = ints[1];
					return setTargetFPS(tid, fps);
				}
				case 111: {
					if (ints.length < 3) return -2;
					return predictWorkload(ints[0], ints[1], ints[2]);
				}
				case 117: {
					if (ints.length < 5) return -2;
					int pipeline = ints[0];
					int boostType = ints[1];
					int boostLevel = ints[2];
					int duration = ints[3];
					int scope = ints[4];
					return setBoostHint(pipeline, boostType, boostLevel, duration, scope);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}

	/**
	 * Same dispatch scheme for calls with object arguments; a wrongly typed object throws
	 * ClassCastException, which the catch turns into -2.
	 */
	@Override
	public final int CallObjectMethod(int code, int[] ints, Object[] objs) {
		try {
			switch (code) {
				// Opcode 1 installs a binder that the caller already holds, so fetchService's
				// lookup is not needed for it.
				case 1: {
					if (objs.length < 1) return -2;
					connectService((IBinder) objs[0]);
					return 0;
				}
				case 101: {
					if (ints.length < 4 || objs.length < 1) return -2;
					int feature = ints[0]; int code1 = ints[1]; int renderFPS = ints[2];
					int renderTid = ints[3];
					byte[] lic = (byte[]) objs[0];
					return initialize(feature, code1, renderFPS, renderTid, lic);
				}
				case 110: {
					if (ints.length < 1 || objs.length < 2) return -2;
					PerfReport report = (PerfReport) objs[0];
					SystemIndex[] indices = (SystemIndex[]) objs[1];
					int length = ints[0];
					return getPerfReportWithIndices(report, indices, length);
				}
				case 124: {
					if (objs.length < 1) return -2;
					int[] advPack = (int[]) objs[0];
					return getWorkloadAdvice(advPack);
				}
				case 105: {
					if (ints.length < 1 || objs.length < 1) return -2;
					ThreadLoad[] loads = (ThreadLoad[]) objs[0];
					int len = ints[0];
					return updateCriticalThreads(loads, len);
				}
				case 106: {
					if (ints.length < 1 || objs.length < 1) return -2;
					int[] tids = (int[]) objs[0];
					int len = ints[0];
					return unregisterCriticalThreads(tids, len);
				}
				// Flattens each result into id, value0, value1, so ret needs 3 × count longs; a
				// count of 2 fills ret[0] to ret[5]. When max is smaller than the count, -4 is
				// returned and nothing is copied.
				case 7: {
					if (ints.length < 3 || objs.length < 1) return -2;
					int idx = ints[0]; int len = ints[1];
					long[] ret = (long[]) objs[0];
					int max = ints[2];
					int count = querySystemIndices64(idx, len, max);
					if (count > 0) {
						if (max < count) return -4;
						for (int i = 0, idx2 = 0; i < count; ++i) {
							final SystemIndex64 tIndex = ((SystemIndex64[]) systemIndices64.cache)[i];
							ret[idx2++] = tIndex.id;
							ret[idx2++] = tIndex.value0;
							ret[idx2++] = tIndex.value1;
						}
					}
					return count;
				}
				// 32-bit twin of opcode 7, with the same triple layout and -4 rule.
				case 6: {
					if (ints.length < 3 || objs.length < 1) return -2;
					int idx = ints[0]; int len = ints[1];
					int[] ret = (int[]) objs[0];
					int max = ints[2];
					int count = querySystemIndices(idx, len, max);
					if (count > 0) {
						if (max < count)
							return -4;
						for (int i = 0, idx2 = 0; i < count; ++i) {
							SystemIndex tIndex = ((SystemIndex[]) systemIndices.cache)[i];
							ret[idx2++] = tIndex.id;
							ret[idx2++] = tIndex.value0;
							ret[idx2++] = tIndex.value1;
						}
					}
					return count;
				}
				case 8: {
					if (ints.length < 1 || objs.length < 2) return -2;
					int[] adv = (int[]) objs[0];
					int[] sIdx = (int[]) objs[1];
					int len = ints[0];
					return getPerfIndices(adv, sIdx, len);
				}
				// configs holds id and value pairs, so len 3 needs at least 6 ints. Fields are
				// copied into reused cache objects before updateGameConfig sends them.
				case 4: {
					if (ints.length < 1 || objs.length < 1) return -2;
					int[] configs = (int[]) objs[0];
					int len = ints[0];
					if (configs.length < len * 2) return -2;
					gameConfigs.reserve(len);
					for (int i = 0, idx = 0; i < len; ++i) {
						GameConfig c = ((GameConfig[]) gameConfigs.cache)[i];
						c.id = configs[idx++];
						c.value = configs[idx++];
					}
					return updateGameConfig(len);
				}
				case 118: {
					if (ints.length < 1 || objs.length < 1) return -2;
					int type = ints[0];
					BoostRequest req = (BoostRequest) objs[0];
					return queryBoostHint(type, req);
				}
				case 121: {
					if (ints.length < 1 || objs.length < 1) return -2;
					int type = ints[0];
					String content = (String) objs[0];
					return sendConfigData(type, content);
				}
				// Thread data is packed four ints per thread and is unpacked by
				// registerThreadLoads.
				case 5: {
					if (ints.length < 1 || objs.length < 1) return -2;
					int[] ti = (int[]) objs[0];
					int len = ints[0];
					return registerThreadLoads(len, ti);
				}
				// Same pair unpacking as opcode 4, but finishes through initGameConfig.
				case 3: {
					if (ints.length < 1 || objs.length < 1) return -2;
					int[] configs = (int[]) objs[0];
					int len = ints[0];
					if (configs.length < len * 2) return -2;
					gameConfigs.reserve(len);
					for (int i = 0, idx = 0; i < len; ++i) {
						GameConfig c = ((GameConfig[]) gameConfigs.cache)[i];
						c.id = configs[idx++];
						c.value = configs[idx++];
					}
					return initGameConfig(len);
				}
				case 107: {
					if (ints.length < 2 || objs.length < 1) return -2;
					int idx = ints[0]; int len = ints[1];
					SystemIndex out = (SystemIndex) objs[0];
					return querySystemIndex(idx, len, out);
				}
				case 108: {
					if (ints.length < 3 || objs.length < 1) return -2;
					int idx = ints[0]; int len = ints[1];
					SystemIndex[] ret = (SystemIndex[]) objs[0];
					int max = ints[2];
					return fetchSystemIndices(idx, len, ret, max);
				}
				case 119: {
					if (ints.length < 3 || objs.length < 1) return -2;
					int idx = ints[0]; int len = ints[1];
					SystemIndex64[] ret = (SystemIndex64[]) objs[0];
					int max = ints[2];
					return fetchSystemIndices64(idx, len, ret, max);
				}
				// Only id and value are copied out of the caller's objects into the cache, which
				// is what initGameConfig sends.
				case 103: {
					if (ints.length < 1 || objs.length < 1) return -2;
					GameConfig[] configs = (GameConfig[]) objs[0];
					int len = ints[0];
					if (configs.length < len) return -2;
					gameConfigs.reserve(len);
					for (int i = 0; i < len; ++i) {
						GameConfig nConf = configs[i];
						GameConfig tmpConf = ((GameConfig[]) gameConfigs.cache)[i];
						tmpConf.id = nConf.id;
						tmpConf.value = nConf.value;
					}
					return initGameConfig(len);
				}
				// Same copy as opcode 103, sent through updateGameConfig.
				case 104: {
					if (ints.length < 1 || objs.length < 1) return -2;
					GameConfig[] configs = (GameConfig[]) objs[0];
					int len = ints[0];
					if (configs.length < len) return -2;
					gameConfigs.reserve(len);
					for (int i = 0; i < len; ++i) {
						GameConfig nConf = configs[i];
						GameConfig tmpConf = ((GameConfig[]) gameConfigs.cache)[i];
						tmpConf.id = nConf.id;
						tmpConf.value = nConf.value;
					}
					return updateGameConfig(len);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -2;
	}

	/**
	 * Forwards directly to the service with no local vsync update, unlike setOption(1003).
	 */
	public final int setTargetFPS(int renderTid, int targetFPS) {
		new StringBuilder("setTargetFPS tid = ").append(renderTid).append(" targetPFS = ").append(targetFPS);

		if (service == null) return -6;
		if (debugEnabled) {
			logCall(String.valueOf(renderTid));
			logCall(String.valueOf(targetFPS));
		}
		try {
			int ret = service.setTargetFPS(renderTid, targetFPS);
			if (debugEnabled) new StringBuilder("SetTargetFPS return value = ").append(ret);
			return ret;
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
			return -6;
		}
	}

	/**
	 * Collects identity and license data into the shared init cache, sends it with initialize, and
	 * on success reads debug and vsync options and records this instance as the active service.
	 * Returns the service result, -8 for a license whose trailer does not match, -2 for a license
	 * of the wrong type, and -6 when there is no handle or a step throws.
	 */
	public final int initialize(int feature, int code, int renderFPS, int renderTid, byte[] license) {
		NativeLibImpl nativeLib = NativeAdviceHolder.nativeLib;
		int licType = -1;
		// setDebugMode ignores the value while service is still null, so this only takes effect on
		// a connected instance. The native debug mode is used, or -1 when no native library is
		// present.
		setDebugMode(nativeLib == null ? -1 : nativeLib.nativeGetDebugMode());
		if (debugEnabled) logCall(String.valueOf(code));
		if (service == null) {
			fetchService();
		}
		if (service != null) {
			try {
				if (MAGTInitProvider.initCache == null) {
					MAGTInitProvider.initCache = new MAGTInitCache();
				}
				MAGTInitCache initCache = MAGTInitProvider.initCache;
				initCache.clientVersion = MAGTVersion.SDKVersion.ToString();
				initCache.systemVersion = "";
				NativeLibImpl lib = NativeAdviceHolder.nativeLib;
				initCache.tid = lib == null ? -1 : lib.getThreadId();
				lib = NativeAdviceHolder.nativeLib;
				initCache.pid = lib == null ? -1 : lib.getProcessId();
				initCache.render_tid = renderTid;
				if (initCache.packageName == null) initCache.packageName = "";
				boolean appLicenseCreated = false;
				// A code of 0 asks the app license source for the real code and a generated
				// license. appLicenseCreated marks that path even when the generated bytes are
				// empty.
				if (code == 0) {
					AppLicenseSource appLicense = MAGTAppLicense.licenseHelper.source;
					if (appLicense != null) {
						try {
							code = appLicense.getCode();
							pendingRenderTid = code;
							byte[] created = appLicense.createLicense(code, initCache.packageName);
							if (created != null && created.length > 0) {
								license = created;
								if (debugEnabled) String.format("[DEV] App License: %d bytes", created.length);
							}
							appLicenseCreated = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// With no license, 20 zero bytes are sent and the license type checks below are
				// skipped.
				if (license == null || license.length == 0) {
					initCache.appLicense = new byte[20];
				} else {
					// Only a mismatched trailer stops the call. A result of -1 (not in the license
					// format) continues, and the type check below decides.
					if (verifyLicense(license) == 1) {
						return -8;
					}
					initCache.appLicense = (byte[]) license.clone();
					// The MD5 of the code's seed followed by the package name is handed to the
					// native loader, whose result replaces appLicense. Without a native library
					// the hash itself is used.
					MessageDigest digest = MessageDigest.getInstance("MD5");
					if (digest != null) {
						digest.update(LicenseSeedProvider.getSeed(code));
						digest.update(initCache.packageName.getBytes());
						byte[] hash = digest.digest();
						lib = NativeAdviceHolder.nativeLib;
						initCache.appLicense = lib != null ? lib.loadMAGTNativeLicData(initCache, hash) : hash;
					}
					byte[] appLicenseData = initCache.appLicense;
					try {
						// Bit 0x8000 of the big-endian int at offset 8 selects type 1, otherwise
						// 0. Data shorter than 12 bytes throws here, leaving licType at -1.
						licType = (ByteBuffer.wrap(appLicenseData).getInt(8) & 0x8000) > 0 ? 1 : 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (debugEnabled) String.format("App License Type: %s (%d)",
							(licType == 0 ? "Developer" : (licType == 1 ? "Release" : "Unknown")), licType);
					// Generated licenses must be type 0 and supplied ones type 1. A licType of -1
					// fails both cases, so -2 is returned before the service is contacted.
					if ((appLicenseCreated && licType != 0) || (!appLicenseCreated && licType != 1)) {
						return -2;
					}
				}
				if (initCache.signature == null) initCache.signature = new byte[20];
				if (initCache.clientDeathListener == null) {
					initCache.clientDeathListener = new Binder();
				}
				int result = service.initialize(feature, code, renderFPS, initCache);
				if (result == 0) {
					int magtDebug = service.getOption(102);
					// A positive option 102 turns on verbose output and adopts that value as the
					// debug mode. When it drops to 0 after an earlier positive value, both are
					// cleared, and the static API is given the new mode each time.
					if (magtDebug > 0) {
						verboseEnabled = true;
						setDebugMode(magtDebug);
						MAGTServiceAPI.setDebugMode(debugMode);
						activeDebugMode = magtDebug;
					} else if (activeDebugMode > 0) {
						verboseEnabled = false;
						setDebugMode(0);
						MAGTServiceAPI.setDebugMode(debugMode);
						activeDebugMode = 0;
					}
					vsyncFlag = service.getOption(1201);
					int maxSupportedFPS = service.getOption(1006);
					// A positive maximum FPS is pushed into an initialized VsyncManager only when
					// it differs. The active state is marked dirty so updateVsyncSteps recomputes
					// the boundaries.
					if (maxSupportedFPS > 0) {
						String.format("Setup Max Support FPS %d for Vsync Service", maxSupportedFPS);
						if (VsyncManager.isInitialized() && VsyncManager.instance.maxSupportedFps != maxSupportedFPS) {
							VsyncManager.instance.maxSupportedFps = maxSupportedFPS;
							((VsyncManager.instance.state13 != null ?
									VsyncManager.instance.state13 : VsyncManager.instance.legacyState)).dirty = true;
							VsyncManager.instance.updateVsyncSteps();
						}
					}
				}
				if (verboseEnabled) {
					String.format("init: ver=%s, code=%d, t_fps=%d, pid=%d, tid:%d, r_tid=%d, package=%s, serv:%s, license=%s",
							initCache.clientVersion, code, renderFPS, initCache.pid, initCache.tid, initCache.render_tid,
							initCache.packageName, initCache.systemVersion, (
									initCache.appLicense.length == 0 ? "{0}" :
											String.format("%d bytes, hash = %d", initCache.appLicense.length, Arrays.hashCode(initCache.appLicense))
							));
					String.format("init: ret = %d, debug mode = %d", result, debugMode);
				}
				// Only a successful result registers this instance and code globally and passes
				// the feature instance returned in the init cache to the native library.
				if (result == 0) {
					MAGTInitProvider.service = this;
					MAGTInitProvider.initCode = code;
					int featureInst = initCache.featureInst;
					lib = NativeAdviceHolder.nativeLib;
					if (lib != null) {
						lib.updateFeatureCode(feature, featureInst);
					}
				}
				// Runs whatever the result: getPerfReport reads five entries of perfIndices, and
				// initState.start keeps the arguments that checkInitialization replays.
				perfIndices.reserve(5);
				initState.start(this, initCache, feature, code, renderFPS);
				return result;
			} catch (Exception e) {
				service = null;
				e.printStackTrace();
			}
		}
		return -6;
	}

	/**
	 * With stopRequested set (by binderDied while active), re-runs initialize with the values
	 * initState.start captured, then resends game configs, critical threads and feature bits,
	 * stopping at the first non-zero result. Without it, returns 0 only for an active session that
	 * has a service, otherwise -6.
	 */
	public final int checkInitialization() {
		if (initState.stopRequested) {
			if (initState.active) {
				if (initState.stopRequested) {
					MAGTService svc = initState.service;
					if (svc != null) {
						try {
							int result = svc.initialize(initState.sessionId, initState.targetFps, initState.mode, initState.systemInit.render_tid, initState.systemInit.appLicense);
							if (result == 0) {
								if (initState.enabled) {
									// Calls the remote interface directly, so applyGameConfigs and
									// the initState bookkeeping in initGameConfig are not
									// repeated.
									result = svc.service.initGameConfig(initState.gameConfigs, initState.count);
								}
								if (result == 0) {
									if (initState.hasThreadLoads) {
										if (initState.threadLoads != null) {
											svc.service.registerCriticalThreads(initState.threadLoads, initState.threadLoadCount);
										} else {
											// With no saved array, the thread map is copied into
											// the threadLoads cache (tid, priority, group) and
											// sent through registerCriticalThreads, whose result
											// is checked.
											final int count = initState.threadLoadMap.size();
											svc.threadLoads.reserve(count);
											int slot = 0;
											for (ThreadLoad tl : (Collection<ThreadLoad>) initState.threadLoadMap.values()) {
												ThreadLoad t = (ThreadLoad) svc.threadLoads.getCached(slot++);
												t.tid = tl.tid;
												t.priority = tl.priority;
												t.group = tl.group;
											}
											result = svc.registerCriticalThreads(count);
										}
									}
									if (result == 0) {
										// Restarts the accumulated feature bits only when at least
										// one bit is recorded.
										if (initState.state > 0)
											svc.startService(initState.state);
									}
								}
							}
							if (debugEnabled) {
								String.format("Check Service Initialization: [%d]", result);
							}
							return result;
						} catch (RemoteException re) {
							re.printStackTrace();
						}
					}
				}
			}
			if (debugEnabled) {
				String.format("Check Service Initialization: [%d]", -6);
			}
			return -6;
		}
		if (initState.active && initState.service != null && !initState.stopRequested) {
			return 0;
		}
		return -6;
	}

	/**
	 * Sends the start request, records the bits in initState.state, and on success starts local
	 * helpers for bits 0x20, 0x40 and 2. Returns the service code, or -6 without a handle or after
	 * a RemoteException.
	 */
	public final int startService(int service) {
		if (this.service == null) {
			return -6;
		}
		if (debugEnabled) logCall(String.valueOf(service));
		int code;
		try {
			if (service > 0 && service == 0) {
				code = 0;
				if (debugEnabled && verboseEnabled) {
					String.format("startService (%d) [LOCAL ONLY]", service);
				}
			} else {
				code = this.service.startService(service);
				// Bits are recorded before the result is checked. A request of 0 sets the low four
				// bits; for example a request of 0x22 ORs 0x22 into the state.
				if (service == 0) {
					initState.state = initState.state | 0xf;
				} else {
					initState.state = initState.state | service;
				}
			}
			if (code == 0) {
				if ((service & 0x20) > 0 && VsyncManager.isInitialized()) {
					if (VsyncManager.instance != null) VsyncManager.instance.reset();
				}
				// At most one workload timer runs; it is created only when timer is null and ticks
				// every 100 ms with no initial delay.
				if ((service & 0x40) > 0 && timer == null) {
					timer = new Timer();
					workloadTask = new WorkloadAdviceTask(this);
					timer.schedule(workloadTask, 0L, 100L);
				}
				// Index polling starts only while option 102 is positive and no ready task exists.
				// ready stays false when scheduling throws, so queries keep going to the service.
				if ((service & 2) > 0 || service == 0) {
					if (MAGTServiceAPI.getOption(102) > 0) {
						if (indexPollTask == null || !indexPollTask.ready) {
							indexPollTask = new IndexPollTask(this.service);
							try {
								indexPollTask.timer.schedule(indexPollTask.task, 100L, 100L);
								indexPollTask.ready = true;
							} catch (Exception e) {
								indexPollTask.ready = false;
								e.printStackTrace();
							}
						}
					}
				}
			}
			if (debugEnabled && verboseEnabled) {
				String.format("startService (%d): ret = %d, featureInst = %d", service, code, MAGTInitProvider.initCache.featureInst);
			}
			return code;
		} catch (RemoteException re) {
			this.service = null;
			initState.markPending();
			re.printStackTrace();
		}
		return -6;
	}

	/**
	 * Tears down local helpers before the remote stop; 0 stops everything. Example: a state of
	 * 0x62 stopped with 0x40 cancels the workload timer and leaves 0x22.
	 */
	public final int stopService(int service) {
		if (this.service == null) {
			return -6;
		}
		if (debugEnabled) logCall(String.valueOf(service));
		try {
			boolean local = false;
			int code = 0;
			if (service > 0 && service == 0) {
				local = true;
			}
			if (service == 0 || (service & 0x20) > 0) {
				if (VsyncManager.isInitialized()) VsyncManager.instance.resume();
			}
			if (service == 0 || (service & 0x40) > 0) {
				if (timer != null) {
					if (timer != null) timer.cancel();
					timer = null;
				}
			}
			if (service == 0 || (service & 2) > 0) {
				// The poll task is cancelled only while option 102 is positive, and its ready flag
				// is cleared so the index queries fall back to the service.
				if (MAGTServiceAPI.getOption(102) > 0) {
					if (indexPollTask != null && indexPollTask.ready) {
						try {
							indexPollTask.timer.cancel();
							indexPollTask.ready = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (local) {
				if (debugEnabled && verboseEnabled) {
					String.format("stopService (%d) [LOCAL ONLY]", service);
				}
			} else {
				code = this.service.stopService(service);
				// A request of 0 clears the low four bits, mirroring how startService(0) set them.
				if (service == 0) {
					initState.state = initState.state & (~0xf);
				} else {
					initState.state = initState.state & (~service);
				}
			}
			if (debugEnabled && verboseEnabled) {
				String.format("stopService (%d): ret = %d", service, code);
			}
			return code;
		} catch (RemoteException re) {
			this.service = null;
			initState.markPending();
			re.printStackTrace();
		}
		return -6;
	}

	/**
	 * The workload timer is toggled only when bit 0x40 was started: state 0 cancels it and state 1
	 * creates it if absent. Every state is then forwarded with the cached pid.
	 */
	public final void setVsyncState(int state) {
		if (service == null) return;
		if (debugEnabled) logCall(String.valueOf(state));
		try {
			if ((initState.state & 0x40) == 0x40) {
				if (state == 0 && timer != null) {
					if (timer != null) timer.cancel();
					timer = null;
				} else if (state == 1 && timer == null) {
					timer = new Timer();
					workloadTask = new WorkloadAdviceTask(this);
					timer.schedule(workloadTask, 0L, 100L);
				}
			}
			service.setVsyncState(state, MAGTInitProvider.initCache.pid);
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
		}
	}

	/**
	 * Pure forwarder with logging; returns the service code or -6.
	 */
	public final int predictWorkload(int cTime, int gTime, int reqGPU) {
		if (this.service == null) {
			return -6;
		}
		if (debugEnabled) logCall(String.valueOf(cTime));
		try {
			if (debugEnabled && verboseEnabled) {
				String.format("predictWorkload: cp:%d gp:%d, gc:%d", cTime, gTime, reqGPU);
			}
			int code = this.service.predictWorkload(cTime, gTime, reqGPU);
			if (debugEnabled && verboseEnabled) {
				String.format("predictWorkload: ret = %d", code);
			}
			return code;
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
		}
		return -6;
	}

	/**
	 * Sends the pid and render tid cached at initialize together with the caller's frame index,
	 * render tid and FPS.
	 */
	public final void syncRenderingFrameId(int idx, int renderTid, long tempFps) {
		if (this.service == null) return;
		if (debugEnabled) logCall(String.valueOf(idx));
		try {
			final SystemInit init = MAGTInitProvider.initCache;
			this.service.syncRenderingFrameId(init.pid, init.render_tid, idx, renderTid, tempFps);
			if (debugEnabled && verboseEnabled) {
				String.format("syncRenderingFrameId (%d)", idx);
			}
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
		}
	}

	/**
	 * queryLocalInterface returns the in-process implementation when the service lives in this
	 * process; otherwise calls go through a MagtServiceProxy over the binder.
	 */
	public final void connectService(final IBinder binder) {
		MagtServiceInterface svc;
		if (binder == null) {
			svc = null;
		} else {
			IInterface iface = binder.queryLocalInterface("com.mediatek.magt.IMagtService");
			if (iface != null && (iface instanceof MagtServiceInterface)) {
				svc = (MagtServiceInterface) iface;
			} else {
				svc = new MagtServiceProxy(binder);
			}
		}
		// A null binder clears cachedService but leaves service as it is. A new handle is
		// installed and linked for death notification only when it differs from the current one.
		cachedService = svc;
		if (this.service != svc) {
			if (binder != null) {
				this.service = svc;
				try {
					binder.linkToDeath(this, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (debugEnabled) {
			StringBuilder sb = new StringBuilder("binder initialized (connect) = ");
			sb.append(this.service != null ? this.service.toString() : "null");
		}
	}

	/**
	 * A tid of 0 is replaced by pendingRenderTid when one is held. After the remote release the
	 * death link, workload timer and vsync suspension are undone.
	 */
	public final void releaseService(int tid) {
		if (service == null) return;
		if (debugEnabled) logCall(String.valueOf(tid));
		try {
			if (tid == 0 && pendingRenderTid != -1) {
				tid = pendingRenderTid;
			}
			final int pid = MAGTInitProvider.initCache.pid;
			service.releaseService(tid, pid);
			service.asBinder().unlinkToDeath(this, 0);
			if (timer != null) {
				if (timer != null) timer.cancel();
				timer = null;
			}
			if (VsyncManager.isInitialized()) {
				VsyncManager.instance.resume();
			}
		} catch (RemoteException re) {
			service = null;  // Still release handle after exception
			if (timer != null) timer.cancel();
			timer = null;
			re.printStackTrace();
		}
		// Runs even after a RemoteException, so the session is always cleared and
		// checkInitialization cannot replay a released session.
		service = null;
		initState.active = false;
		initState.state = 0;
		initState.stopRequested = false;
		initState.enabled = false;
		initState.hasThreadLoads = false;
		initState.threadLoads = null;
		initState.threadLoadCount = 0;
		initState.gameConfigs = null;
		initState.count = 0;
		initState.threadLoadMap.clear();
		initState.cache.clear();
		pendingRenderTid = -1;
	}

	/**
	 * Returns -6 and changes nothing without a handle. Example: mode 3 enables both debugEnabled
	 * and traceEnabled, and mode 2 enables only traceEnabled.
	 */
	public final int setDebugMode(int mode) {
		if (this.service == null) return -6;
		this.debugMode = mode;
		debugEnabled = (this.debugMode & 1) == 1;
		traceEnabled = (this.debugMode & 2) == 2;
		if (debugEnabled) {
			new StringBuilder("debug mode = ").append(this.debugMode);
		}
		// Reinstates the last resolved handle, so a later fetch or connect result replaces the
		// current one here.
		if (service != cachedService) {
			service = cachedService;
		}
		return debugMode;
	}

	public final int setOption(int idx, int value) {
		if (service == null) return -6;
		if (debugEnabled) logCall(String.valueOf(idx));
		try {
			// Option 10 also switches the global DebugFlags, on for any positive value.
			if (idx == 10) {
				DebugFlags.enabled = value > 0;
			}
			// Option 1003 carries the target FPS. The local vsync state is updated and recomputed
			// before the remote call so pacing follows the new rate at once.
			if (idx == 1003 && VsyncManager.isInitialized()) {
				final VsyncManager m = VsyncManager.instance;
				if (m != null) {
					final VsyncState s = m.state13 != null ? m.state13 : m.legacyState;
					final int current = s.targetFps;
					if (current != value) {
						if (current != value) {
							s.targetFps = value;
							s.dirty = true;
						}
						Display display = m.display;
						if (display != null) {
							float fps = display.getRefreshRate();
							if (m.refreshRate != fps) {
								m.refreshRate = fps;
								s.dirty = true;
							}
						}
						m.updateVsyncSteps();
					}
				}
			}
			// Uses the per-pid form once initialize has read a positive option 1201. Returns 0
			// after either remote call completes, without a service result.
			if (vsyncFlag > 0) {
				service.setOptionForPid(MAGTInitProvider.initCache.pid, idx, value);
			} else
			this.service.setOption(idx, value);
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
			return -6;
		}
		return 0;
	}

	/**
	 * Clears both handles so the next call that fetches reconnects, and sets stopRequested only
	 * for an active session, which makes checkInitialization replay it.
	 */
	@Override
	public final void binderDied() {
		service = null;
		cachedService = null;
		if (initState.active)
			initState.stopRequested = true;
	}

	/**
	 * ServiceManager is not part of the public SDK, so getService is reached by reflection. Any
	 * failure is swallowed and the current service, possibly null, is returned.
	 */
	public final MagtServiceInterface fetchService() {
		MagtServiceInterface rService = null;
		try {
			Class<?> clasee = Class.forName("android.os.ServiceManager");
			java.lang.reflect.Method getServiceMethod = clasee.getMethod("getService", String.class);
			final IBinder binder = (IBinder) getServiceMethod.invoke(null, "magt");
			if (binder != null) {
				IInterface iface = binder.queryLocalInterface("com.mediatek.magt.IMagtService");
				if (iface != null && (iface instanceof MagtServiceInterface)) {
					rService = (MagtServiceInterface) iface;
				} else {
					rService = new MagtServiceProxy(binder);
				}
				cachedService = rService;
				// The handle is replaced and linked for death only when it changes, so repeated
				// fetches of the same object do not link it again.
				if (this.service != rService) {
					this.service = rService;
					binder.linkToDeath(this, 0);
					if (debugEnabled) {
						new StringBuilder("binder initialized (getService) = ").append(this.service.toString());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return service;
	}

	/**
	 * 32-bit version of querySystemIndices64, with the same order of checks and the same rule for
	 * using the poll task.
	 */
	public final int querySystemIndices(int id, int arg, int length) {
		if (service == null) return -6;
		if (length <= 0) return -2;
		final int aLen = systemIndices.reserve(length);
		if (debugEnabled) logCall(String.valueOf(id));
		int code = -6;
		try {
			if (indexPollTask != null
					&& indexPollTask.ready
					&& arg == 0
					&& (id < 700 || id >= 800)
					&& id < 1200) {
				code = indexPollTask.readSamples32(id, (SystemIndex[]) systemIndices.cache);
			} else code = service.querySystemIndices(id, arg, (SystemIndex[]) systemIndices.cache, aLen);
			if (debugEnabled && verboseEnabled) {
				String.format("querySystemIndices (id %d, arg %d): ret = %d", id, arg, code);
				final SystemIndex[] caches = (SystemIndex[]) systemIndices.cache;
				for (int i = 0; i < aLen && i < caches.length && i < code; ++i) {
					final SystemIndex tIndex = caches[i];
					String.format("querySystemIndices [%d]: = {#:%d, v[%d , %d]}", i, tIndex.id, tIndex.value0, tIndex.value1);
				}
			}
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			code = -6;
		}
		return code;
	}

	/**
	 * Polled samples supply the first 64-bit entry stored under the id, narrowed to int. A missing
	 * or empty list returns -2 without contacting the service.
	 */
	public final int querySystemIndex(int id, int arg, SystemIndex out) {
		if (service == null) return -6;
		if (debugEnabled) logCall(String.valueOf(id));
		try {
			int code = 0;
			if (indexPollTask != null
					&& indexPollTask.ready
					&& arg == 0
					&& (id < 700 || id >= 800)
					&& id < 1200) {
				final ArrayList lists = (ArrayList) indexPollTask.listsByKey.get(id);
				if (lists != null && !lists.isEmpty()) {
					final SystemIndex64 c = (SystemIndex64) lists.get(0);
					out.id = c.id;
					out.value0 = (int) c.value0;
					out.value1 = (int) c.value1;
				} else code = -2;
			} else code = service.querySystemIndex(id, arg, out);
			if (debugEnabled && verboseEnabled) {
				String.format("querySystemIndex (id %d, arg %d): ret = %d, {#:%d, v[%d , %d]}",
						id, arg, code, out.id, out.value0, out.value1);
			}
			return code;
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
		}
		return -6;
	}

	/**
	 * Copies the five report indices into the caller's array, up to the smallest of lenOIndices,
	 * the array length and the cache length. Empty slots are allocated, and copying happens only
	 * for a non-negative result.
	 */
	public final int getPerfReportWithIndices(PerfReport out, SystemIndex[] oIndices, int lenOIndices) {
		int result = getPerfReport(out);
		if (result >= 0 && oIndices != null) {
			int aLen = Math.min(lenOIndices, oIndices.length);
			if (aLen > perfIndices.cache.length) aLen = perfIndices.cache.length;
			for (int i = 0; i < aLen; ++i) {
				SystemIndex t = ((SystemIndex[]) perfIndices.cache)[i];
				SystemIndex t2 = oIndices[i];
				if (t2 == null) {
					t2 = new SystemIndex();
					oIndices[i] = t2;
				}
				t2.id = t.id;
				t2.value0 = t.value0;
				t2.value1 = t.value1;
			}
		}
		return result;
	}

	/**
	 * Copies results into the caller's objects, allocating null slots, and returns -4 without
	 * copying when the caller's capacity is below the count. Zero and error counts pass through
	 * unchanged.
	 */
	public final int fetchSystemIndices64(int id, int arg, SystemIndex64[] oIndices, int lenOIndices) {
		int count = querySystemIndices64(id, arg, lenOIndices);
		if (count > 0) {
			if (lenOIndices < count) return -4;
			for (int i = 0; i < count; ++i) {
				final SystemIndex64 tIndex = ((SystemIndex64[]) systemIndices64.cache)[i];
				SystemIndex64 tIndex2 = oIndices[i];
				if (tIndex2 == null) {
					tIndex2 = new SystemIndex64();
					oIndices[i] = tIndex2;
				}
				tIndex2.id = tIndex.id;
				tIndex2.value0 = tIndex.value0;
				tIndex2.value1 = tIndex.value1;
			}
		}
		return count;
	}

	/**
	 * 32-bit twin of fetchSystemIndices64 with the same -4 and allocation rules.
	 */
	public final int fetchSystemIndices(int id, int arg, SystemIndex[] oIndices, int lenOIndices) {
		int count = querySystemIndices(id, arg, lenOIndices);
		if (count > 0) {
			if (lenOIndices < count)
				return -4;
			for (int i = 0; i < count; ++i) {
				final SystemIndex tIndex = ((SystemIndex[]) systemIndices.cache)[i];
				SystemIndex tIndex2 = oIndices[i];
				if (tIndex2 == null) {
					tIndex2 = new SystemIndex();
					oIndices[i] = tIndex2;
				}
				tIndex2.id = tIndex.id;
				tIndex2.value0 = tIndex.value0;
				tIndex2.value1 = tIndex.value1;
			}
		}
		return count;
	}

	/**
	 * Only config id 700 has a local effect: its value becomes option 1003. For example {700, 60}
	 * sets the vsync target to 60 FPS and forwards the option.
	 */
	public final void applyGameConfigs(GameConfig[] configs, int len) {
		for (int i = 0; i < len && i < configs.length; ++i) {
			final GameConfig conf = configs[i];
			if (debugEnabled && verboseEnabled) {
				String.format("checking config: id = %d, value = %d", conf.id, conf.value);
			}
			switch (conf.id) {
				case 700: {
					setOption(1003, conf.value);
					break;
				}
			}
		}
	}

	/**
	 * Rejects a length beyond the cache with -2. initState keeps the same array object, not a
	 * copy, together with the count, so the data still in that array is what a replay resends.
	 */
	public final int initGameConfig(int length) {
		if (service == null) return -6;
		if (length > gameConfigs.cache.length) return -2;
		if (debugEnabled) logCall(String.valueOf(length));
		try {
			if (debugEnabled && verboseEnabled) {
				final GameConfig[] configs = (GameConfig[]) gameConfigs.cache;
				for (int i = 0; i < length && i < configs.length; ++i) {
					final GameConfig conf = configs[i];
					String.format("initGameConfig: [%d]: %d = %d", i, conf.id, conf.value);
				}
			}
			int code = service.initGameConfig((GameConfig[]) gameConfigs.cache, length);
			initState.gameConfigs = (GameConfig[]) gameConfigs.cache;
			initState.count = length;
			initState.enabled = true;
			if (debugEnabled && verboseEnabled) {
				String.format("initGameConfig: ret = %d", code);
			}
			// Applied after the remote call whatever code it returned, so a config of id 700 still
			// updates vsync locally.
			applyGameConfigs((GameConfig[]) gameConfigs.cache, length);
			return code;
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
		}
		return -6;
	}

	/**
	 * Same flow as initGameConfig but sent as an update; initState records it the same way, so a
	 * replay sends the latest values through initGameConfig.
	 */
	public final int updateGameConfig(int length) {
		if (service == null) return -6;
		if (length > gameConfigs.cache.length) return -2;
		if (debugEnabled) logCall(String.valueOf(length));
		try {
			if (debugEnabled && verboseEnabled) {
				final GameConfig[] configs = (GameConfig[]) gameConfigs.cache;
				for (int i = 0; i < length && i < configs.length; ++i) {
					final GameConfig conf = configs[i];
					String.format("updateGameConfig: [%d]: %d = %d", i, conf.id, conf.value);
				}
			}
			int code = service.updateGameConfig((GameConfig[]) gameConfigs.cache, length);
			initState.gameConfigs = (GameConfig[]) gameConfigs.cache;
			initState.count = length;
			initState.enabled = true;
			if (debugEnabled && verboseEnabled) {
				String.format("updateGameConfig: ret = %d", code);
			}
			applyGameConfigs((GameConfig[]) gameConfigs.cache, length);
			return code;
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
		}
		return -6;
	}

	/**
	 * The content is stored by type in initState.cache only after the remote call returns; a
	 * RemoteException skips the store.
	 */
	public final int sendConfigData(int type, String content) {
		if (service == null) return -6;
		if (debugEnabled) logCall(content);
		try {
			if (debugEnabled && verboseEnabled) {
				String.format("sendConfigData: [%d] = %s", type, content);
			}
			int code = service.sendConfigData(type, content);
			initState.cache.put(type, content);
			if (debugEnabled && verboseEnabled) {
				String.format("sendConfigData: ret = %d", code);
			}
			return code;
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
		}
		return -6;
	}

	/**
	 * Forwards the five values unchanged and returns the service code, or -6.
	 */
	public final int setBoostHint(int tid, int bType, int value, int dur, int lifespan) {
		if (service == null) return -6;
		if (debugEnabled) logCall(String.valueOf(bType));
		try {
			int code = service.setBoostHint(tid, bType, value, dur, lifespan);
			if (debugEnabled && verboseEnabled) {
				String.format("SetBoostHint (pid = %d, mode = %d, target = %d, level = %d, dur = %d)", tid, bType, value, dur, lifespan);
			}
			return code;
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
		}
		return -6;
	}

	/**
	 * The service fills out for the cached pid; the log reads duration and target, using -1 when
	 * out is null.
	 */
	public final int queryBoostHint(int type, BoostRequest out) {
		if (service == null) return -6;
		if (debugEnabled) logCall(String.valueOf(type));
		try {
			int code = service.queryBoostHint(MAGTInitProvider.initCache.pid, type, out);
			if (debugEnabled && verboseEnabled) {
				int conf = out != null ? out.duration : -1;
				int bound = out != null ? out.target : -1;
				String.format("QueryBoostHint (t:%d, lv:%d, dur:%d)", type, conf, bound);
			}
			return code;
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
		}
		return -6;
	}

	/**
	 * Needs the workload timer to be running, or returns -6. Under the task lock it exports the
	 * task's report into adv_pack and takes the advice, resetting it to -1, so each advice value
	 * is returned once and a second read before the next tick gives -1.
	 */
	public final int getWorkloadAdvice(int[] adv_pack) {
		if (service == null) return -6;
		final WorkloadAdviceTask task = workloadTask;
		if (task == null) return -6;
		int lastAdvice;
		synchronized (task.lock) {
			MAGTDataExchange.Instance.ExportData(task.perfReport, 4, adv_pack, 0, 1);
			lastAdvice = task.advice;
			if (debugEnabled) String.format("Call getWorkloadAdvice function: return %d", lastAdvice);
			task.advice = -1;
		}
		if (debugEnabled) logCall(Arrays.toString(adv_pack));
		return lastAdvice;
	}

	/**
	 * Four ints per thread in the order tid, group, priority, type; len 2 needs at least 8 ints
	 * (len << 2), otherwise -2.
	 */
	public final int registerThreadLoads(int len, int[] data) {
		if (data.length < (len << 2))
			return -2;
		threadLoads.reserve(len);
		for (int i = 0, idx = 0; i < len; ++i) {
			ThreadLoad t = ((ThreadLoad[]) threadLoads.cache)[i];
			t.tid = data[idx++];
			t.group = data[idx++];
			t.priority = data[idx++];
			t.type = data[idx++];
		}
		return registerCriticalThreads(len);
	}

	/**
	 * Copies all four fields of the caller's objects into the reused cache before sending.
	 */
	public final int updateCriticalThreads(ThreadLoad[] loads, int len){
		if (loads.length < len) {
			return -2;
		}
		threadLoads.reserve(len);
		for (int i = 0; i < len; ++i) {
			ThreadLoad t = loads[i];
			ThreadLoad tTemp = ((ThreadLoad[]) threadLoads.cache)[i];
			tTemp.tid = t.tid;
			tTemp.group = t.group;
			tTemp.priority = t.priority;
			tTemp.type = t.type;
		}
		return registerCriticalThreads(len);
	}

	/**
	 * Sends the first len cached entries and records them in initState for replay. Returns -2 when
	 * len exceeds the cache and -6 without a handle.
	 */
	public final int registerCriticalThreads(int len) {
		if (service != null) {
			if (len > threadLoads.cache.length)
				return -2;
			if (debugEnabled) {
				logCall("len = " + len);
			}
			try {
					if (debugEnabled && verboseEnabled) {
						final ThreadLoad[] toICaches = (ThreadLoad[]) threadLoads.cache;
						for (int i = 0; i < len && i < toICaches.length; ++i) {
							final ThreadLoad tload = toICaches[i];
							String.format("registerCriticalThreads: [%d]: {#:%d, g:%d, p:%d, t:%d}", i, tload.tid, tload.group, tload.priority, tload.type);
						}
					}
					int result = service.registerCriticalThreads((ThreadLoad[]) threadLoads.cache, len);
					initState.updateThreadLoads((ThreadLoad[]) threadLoads.cache, len);
					if (debugEnabled && verboseEnabled) {
						String.format("registerCriticalThreads: ret = %d", result);
					}
					return result;
			} catch (RemoteException re) {
				service = null;
				initState.markPending();
				re.printStackTrace();
			}
		}
		return -6;
	}

	/**
	 * One array per length from 0 to 30, so each length is allocated once and criticalTids points
	 * at the array for the current length.
	 */
	public final int[][] criticalTidCache = new int[31][];
	public int[] criticalTids = null;

	/**
	 * The length is limited to 30 to match criticalTidCache. The caller's tids are copied into the
	 * per-length array that is sent, and the returned value is the service's result.
	 */
	public final int unregisterCriticalThreads(int[] oTids, int len) {
		if (service == null) {
			return -6;
		}
		if (len > 30)
			return -2;
		if (len > oTids.length)
			return -2;
		if (criticalTids == null || criticalTids.length != len) {
			final int[] cached = criticalTidCache[len];
			criticalTids = cached != null ? cached : (criticalTidCache[len] = new int[len]);
		}
		System.arraycopy(oTids, 0, criticalTids, 0, len);
		if (debugEnabled) {
			logCall("");
		}
		try {
			if (debugEnabled && verboseEnabled) {
				for (int i = 0; i < len && i < criticalTids.length; ++i) {
					String.format("unregisterCriticalThreads: [%d]: #:%d", i, criticalTids[i]);
				}
			}
			int result = service.unregisterCriticalThreads(len, criticalTids);
			if (debugEnabled && verboseEnabled) {
				String.format("unregisterCriticalThreads: ret = %d", result);
			}
			return result;
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
		}
		return -6;
	}

	/**
	 * Fills oInfo and perfIndices slots 0 to 4, which initialize reserves, from the poll task's
	 * snapshot when it is ready, otherwise from the service.
	 */
	public final int getPerfReport(PerfReport oInfo) {
		if (service == null) return -6;
		try {
			final SystemIndex i1 = (SystemIndex) perfIndices.getCached(0);
			final SystemIndex i2 = (SystemIndex) perfIndices.getCached(1);
			final SystemIndex i3 = (SystemIndex) perfIndices.getCached(2);
			final SystemIndex i4 = (SystemIndex) perfIndices.getCached(3);
			final SystemIndex i5 = (SystemIndex) perfIndices.getCached(4);
			int result;
			if (indexPollTask != null && indexPollTask.ready) {
				result = indexPollTask.snapshotIndexes(oInfo, i1, i2, i3, i4, i5);
			} else {
				result = service.getPerfReport(oInfo, i1, i2, i3, i4, i5);
			}
			if (debugEnabled && verboseEnabled) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("getPerfReport [%d]: ret:%d, t_fps:%d, ps:%d, cpu {s:%d, t:%d, p:%d, l:%d} gpu {s:%d, t:%d, p:%d, l:%d}, t {t:%d, s:%d, b:%d}",
						oInfo.frameIndex, result, oInfo.targetFps, oInfo.powerState,
						oInfo.cpuState, oInfo.cpuTime, oInfo.cpuPerf, oInfo.cpuLoad,
						oInfo.gpuState, oInfo.gpuTime, oInfo.gpuPerf, oInfo.gpuLoad,
						oInfo.totalTime, oInfo.stateTime, oInfo.boostTime));
				sb.append(String.format("t0{i:%d, p:%d, l:%d} t1{i:%d, p:%d, l:%d} t2{i:%d, p:%d, l:%d} t3{i:%d, p:%d, l:%d} t4{i:%d, p:%d, l:%d}",
						i1.id, i1.value0, i1.value1,
						i2.id, i2.value0, i2.value1,
						i3.id, i3.value0, i3.value1,
						i4.id, i4.value0, i4.value1,
						i5.id, i5.value0, i5.value1));
				((SystemIndex) perfIndices.getCached(0)).equals(i1);
			}
			return result;
		} catch (RemoteException re) {
			service = null;
			initState.markPending();
			re.printStackTrace();
		}
		return -6;
	}

	/**
	 * The advice export runs before the result is checked, so adv_pack is written even when the
	 * report fails. Index triples are written next, limited by perf_pack.length / 3; for example a
	 * length of 10 allows 3 entries.
	 */
	public final int getPerfIndices(int[] adv_pack, int[] perf_pack, int len) {
		int result = getPerfReport( perfReport );
		MAGTDataExchange.Instance.ExportData(perfReport, 4, adv_pack, 0, 1);
		if (result < 0) return result;
		if (perf_pack != null) {
			final int r = perf_pack.length / 3;
			int aLen = Math.min(len, r);
			if (aLen > perfIndices.cache.length) aLen = perfIndices.cache.length;
			for (int i = 0, idx = 0; i < aLen; ++i) {
				final SystemIndex t = ((SystemIndex[]) perfIndices.cache)[i];
				perf_pack[idx++] = t.id;
				perf_pack[idx++] = t.value0;
				perf_pack[idx++] = t.value1;
			}
		}
		return result;
	}
}
