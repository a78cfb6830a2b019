// Stand-in for the plug-in host SDK (not served): the host's tools. Results that plug-ins hand
// back through onPluginRetCallback are kept in order, as the host would pass them on to the game.
package com.fenvitix.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.core.INTLInnerCallback;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public class IT {

    /** A result as the host received it. */
    public static class PluginRet {
        public final int observerId;
        public final INTLResult result;
        public final String seqId;

        PluginRet(int observerId, INTLResult result, String seqId) {
            this.observerId = observerId;
            this.result = result;
            this.seqId = seqId;
        }
    }

    public static final List<PluginRet> pluginRets = new CopyOnWriteArrayList<>();

    /** Plug-ins that reported in: name, version, channel, SDK version and tenant. */
    public static final List<String[]> reportedPlugins = new CopyOnWriteArrayList<>();

    /** Debug switches by key, and the hosts whose pages may talk to the game. */
    public static final Map<String, Boolean> debugModes = new ConcurrentHashMap<>();
    public static final Set<String> whitelistedHosts = ConcurrentHashMap.newKeySet();

    private static final Map<Integer, String> RET_MESSAGES = new HashMap<>();

    static {
        RET_MESSAGES.put(0, "SUCCESS");
        RET_MESSAGES.put(2, "CANCEL");
        RET_MESSAGES.put(3, "SYSTEM_ERROR");
        RET_MESSAGES.put(7, "NOT_SUPPORT");
        RET_MESSAGES.put(10, "NEED_LOGIN");
        RET_MESSAGES.put(11, "INVALID_ARGUMENT");
        RET_MESSAGES.put(15, "NO_PLUGIN");
        RET_MESSAGES.put(19, "NOT_WHITELISTED");
        RET_MESSAGES.put(9999, "THIRD_PARTY_ERROR");
    }

    public static void onPluginRetCallback(int observerId, INTLResult result, String seqId) {
        pluginRets.add(new PluginRet(observerId, result, seqId));
    }

    public static String getRetMsg(int retCode) {
        String message = RET_MESSAGES.get(retCode);
        return message == null ? "UNKNOWN" : message;
    }

    public static String getJsonString(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static int getJsonInt(String json, String key) {
        try {
            return new JSONObject(json).optInt(key, -1);
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean getJsonBoolean(String json, String key) {
        try {
            return new JSONObject(json).optBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppInstalledNative(String packageName) {
        try {
            INTLSDK.getActivity().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    public static boolean isWhitelistedUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && whitelistedHosts.contains(host);
    }

    public static String createSequenceId() {
        return UUID.randomUUID().toString();
    }

    /** A folder of the app's files; null when it can't be made. */
    public static File getStoragePath(Context context, String dir) {
        File folder = new File(context.getFilesDir(), dir);
        return folder.isDirectory() || folder.mkdirs() ? folder : null;
    }

    /** Decodes the image at [path] away from the main thread; the map is keyed by the path. */
    public static void queryBitmap(final INTLInnerCallback<HashMap<String, Bitmap>> callback, final String path) {
        new Thread(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                callback.onResult(new INTLResult(11, -1, "can not decode " + path));
            } else {
                HashMap<String, Bitmap> bitmaps = new HashMap<>();
                bitmaps.put(path, bitmap);
                callback.onNotify(bitmaps);
            }
        }).start();
    }

    public static void reportPlugin(String plugin, String pluginVersion, String channel, String sdkVersion, String extra) {
        reportedPlugins.add(new String[]{plugin, pluginVersion, channel, sdkVersion, extra});
    }

    public static boolean getDebugMode(String key, boolean defaultValue) {
        Boolean mode = debugModes.get(key);
        return mode == null ? defaultValue : mode;
    }
}
