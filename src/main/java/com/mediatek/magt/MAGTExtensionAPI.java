/*
 * A static facade over an extension service. InitServiceExtension has to succeed first. It builds
 * an init cache from MAGTInitProvider.cache, derives license bytes and calls initService. On
 * success it stores the returned binder as an IAppExtension and watches it for death. Each of the
 * other methods forwards to that extension, returning -7 before initialisation and -6 on any
 * exception.
 */
package com.mediatek.magt;

import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Keep;

import com.mediatek.magt.impl.NativeLibImpl;

import java.security.MessageDigest;

import extension.AppEventCallback;
import extension.IAppExtension;
import licenseseed.LicenseSeedProvider;

@Keep
public final class MAGTExtensionAPI {
    public static final String TAG = "MAGTExtensionAPI";

    private static final MAGTService _service = new MAGTService();
    /**
     * This fixed app id seeds the license digest in place of any caller-supplied id.
     */
    private static final int ExtensionAppId = 10000;

    /**
     * Set only by a successful InitServiceExtension, and read by every forwarding method.
     */
    static IAppExtension _extension = null;

    static IConnectionState _stateTracker = null;

    public static int InitServiceExtension(String serviceName, String encryptedKey, byte[] appKey) {
        // This convenience overload passes no connection tracker and flags of 0.
        return InitServiceExtension(serviceName, encryptedKey, appKey, null, 0);
    }

    public static int InitServiceExtension(String serviceName, String encryptedKey, byte[] appKey, IConnectionState connectionState, int flags) {
        PerfBackend serviceInstance = MAGTExtensionAPI._service.fetchService();
        try {
            // The tracker is replaced before initialisation runs, so it changes even if init
            // fails.
            MAGTExtensionAPI._stateTracker = connectionState;
            // MAGTInitProvider.cache must already be populated. If it is null, dereferencing it
            // throws, and the call returns -6.
            SystemInit init = MAGTInitProvider.cache;
            MAGTInitCache cache = new MAGTInitCache();
            cache.packageName = init.packageName;
            cache.signature = init.signature;
            cache.clientDeathListener = init.clientDeathListener;
            cache.clientVersion = MAGTVersion.SDKVersion.ToString();
            cache.systemVersion = "";
            cache.tid = MAGTServiceAPI.getThreadId();
            cache.pid = MAGTServiceAPI.getProcessId();
            if (appKey != null && appKey.length != 0) {
                // A verifyLicense result of 1 returns -8 without contacting the service.
                if (MAGTService.verifyLicense(appKey) == 1) {
                    return -8;
                }
                cache.appLicense = (byte[]) appKey.clone();
                MessageDigest digest = MessageDigest.getInstance("MD5");
                if (digest != null) {
                    digest.update(LicenseSeedProvider.seedFor(ExtensionAppId));
                    digest.update(cache.packageName.getBytes());
                    byte[] license = digest.digest();
                    NativeLibImpl nativeLib = NativeLibHolder.instance;
                    if (nativeLib != null) {
                        license = nativeLib.loadMAGTNativeLicData(cache, license);
                    }
                    cache.appLicense = license;
                }
            } else {
                // An empty key falls back to 20 zero bytes. The signature and death listener
                // likewise get defaults, so initService always receives non-null values for these
                // three.
                cache.appLicense = new byte[20];
            }
            if (cache.signature == null) {
                cache.signature = new byte[20];
            }

            if (cache.clientDeathListener == null) {
                cache.clientDeathListener = new Binder();
            }

            int result = serviceInstance.initService(serviceName, encryptedKey, cache);
            if (result == 0) {
                // The same flags value is passed to both getBinder and linkToDeath.
                IBinder extensionInstance = serviceInstance.getBinder(flags);
                MAGTExtensionAPI._extension = IAppExtension.Stub.asInterface(extensionInstance);
                extensionInstance.linkToDeath(new MagtDeathRecipient(), flags);
                if (MAGTExtensionAPI._stateTracker != null) {
                    MAGTExtensionAPI._stateTracker.OnConnected();
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -6;
        }
    }

    /**
     * Returns -7 if no extension is connected, and -6 if the forwarded call throws.
     */
    public static int UnRegisterEventService(String eventId) {
        try {
            IAppExtension ext = MAGTExtensionAPI._extension;
            if (ext == null) {
                return -7;
            }
            return ext.unregisterEventService(eventId);
        } catch (Exception e) {
            e.printStackTrace();
            return -6;
        }
    }

    public static int RegisterEventService(String eventId, IBinder observer) {
        try {
            IAppExtension ext = MAGTExtensionAPI._extension;
            if (ext == null) {
                return -7;
            }
            return ext.registerEventService(eventId, observer);
        } catch (Exception e) {
            e.printStackTrace();
            return -6;
        }
    }

    public static int RegisterAppEventCallback(AppEventCallback appCallback) {
        try {
            IAppExtension ext = MAGTExtensionAPI._extension;
            if (ext == null) {
                return -7;
            }
            return ext.registerAppEventCallback(appCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return -6;
        }
    }

    public static int UnregisterAppEventCallback(AppEventCallback appCallback) {
        try {
            IAppExtension ext = MAGTExtensionAPI._extension;
            if (ext == null) {
                return -7;
            }
            return ext.unregisterAppEventCallback(appCallback);
        } catch (Exception e) {
            e.printStackTrace();
            return -6;
        }
    }

    /**
     * Returns null both when not initialised and when the call fails, so callers cannot tell these
     * two cases apart.
     */
    public static IBinder GetEventReceiver(String eventId) {
        try {
            IAppExtension ext = MAGTExtensionAPI._extension;
            if (ext == null) {
                return null;
            }
            return ext.getEventReceiver(eventId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int Release() {
        try {
            IAppExtension ext = MAGTExtensionAPI._extension;
            if (ext == null) {
                return -7;
            }
            // The tracker hears OnDisconnected whatever code release returns. _extension stays
            // assigned, so later calls still reach the same extension.
            int result = ext.release();
            if (MAGTExtensionAPI._stateTracker != null) {
                MAGTExtensionAPI._stateTracker.OnDisconnected();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -6;
        }
    }

    /**
     * No result is returned, and failures are only printed.
     */
    public static void SendConfigData(String eventId, String jsonValue) {
        try {
            IAppExtension ext = MAGTExtensionAPI._extension;
            if (ext == null) {
                return;
            }
            ext.sendConfigData(eventId, jsonValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
