/*
 * Answers JSON requests about game predownload. On devices whose manufacturer matches the expected
 * name, the action field selects one of three operations: reading a switch held by a content
 * provider, writing that switch, or reading a support flag from an installed store app's metadata.
 * Other devices are handed to DefaultPreDownload. Replies produced here are either an object with
 * a boolean state field or an empty string. The empty string covers unknown actions, failed
 * queries and any Throwable caught in dispatchRequest.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vivo 预下载
 */
public abstract class VivoPreDownload {

    /**
     * 分发JSON请求
     * @param jsonRequest JSON格式的请求参数
     * @return JSON格式的返回结果
     */
    public static String dispatchRequest(String jsonRequest) {
        try {
            // Lower-casing makes the comparison case-insensitive. A null manufacturer would throw
            // here and end in the Throwable handler, which returns an empty string.
            if ("vivo".equals(DeviceUtil.getProductManufacture().toLowerCase())) {
                return handleJsonAction(jsonRequest);
            }
            else {
                return DefaultPreDownload.dispatchRequest(jsonRequest);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 解析JSON
     * @param jsonRequest JSON格式的请求参数
     * @return JSON格式的返回结果
     */
    private static String handleJsonAction(String jsonRequest) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonRequest);
        // A missing or unknown action reaches the default branch and yields an empty string.
        // Malformed JSON throws JSONException up to dispatchRequest.
        String action = jsonObject.optString("action", "");
        switch (action) {
            case "getState": {
                return queryDownloadState();
            }
            case "setState": {
                // state defaults to false, so a setState request without that field switches
                // predownload off.
                boolean state = jsonObject.optBoolean("state", false);
                return setDownloadState(state);
            }
            case "isSupport": {
                return isDownloadSupported();
            }
            default: {
                return "";
            }
        }
    }
    
    /**
     * 返回下载状态
     * @return 含 state 字段的 JSON (true - 下载开启, false - 下载关闭), 查询失败时返回空串
     */
    public static String queryDownloadState() {
        // The package name goes into the query string. For example, package p gives
        // pre_download?query=switchStatus&pkgName=p.
        String action = "query=switchStatus";
        String pkgName = "&pkgName=" + AppUtil.getGamePackageName();
        String uriString = "content://com.vivo.game.idle.predownload/pre_download?" + action + pkgName;

        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            // An unstable client makes a crash in the provider's process surface as a
            // RemoteException, which is caught below, instead of taking this process down too.
            client = AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient("com.vivo.game.idle.predownload");
            cursor = client.query(Uri.parse(uriString), null, null, null, null);
            if (null == cursor || !cursor.moveToFirst()) {
                return "";
            }
            
            // Only column 0 of the first row is read. A value of 1 means on, and anything else
            // means off.
            boolean downloadState = 1 == cursor.getInt(0);
            JSONObject object = new JSONObject();
            object.put("state", downloadState);
            return object.toString();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor and client on the early empty return and on
            // exceptions alike.
            CloserUtil.close(cursor);
            CloserUtil.close(client);
        }
        return "";
    }

    /**
     * VIVO 的手机是否支持在下载时主动下载TGP
     */
    public static String isDownloadSupported() throws JSONException {
        boolean isDownloadSupported = false;
        try {
            Context context = AppUtil.getAppContext();
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled in. If the app is not installed,
            // NameNotFoundException leaves the result false.
            ApplicationInfo appInfo = packageManager.getApplicationInfo("com.vivo.game", PackageManager.GET_META_DATA);
            // SUPPORT_TGPA_DOWNLOAD 为 1 表示支持
            isDownloadSupported = 1 == appInfo.metaData.getInt("SUPPORT_TGPA_DOWNLOAD");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject object = new JSONObject();
        object.put("state", isDownloadSupported);
        return object.toString();
    }

    /**
     * 开关下载状态
     * @param state 下载状态, true - 可下载, false - 关闭下载
     */
    public static String setDownloadState(boolean state) {
        ContentProviderClient client = null;
        try {
            client = AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient("com.vivo.game.idle.predownload");
            Uri uri = Uri.parse("content://com.vivo.game.idle.predownload/pre_download?");

            ContentValues values = new ContentValues();
            // The switch is written as the string "1" or "0", matching the value 1 that
            // queryDownloadState reads back.
            values.put("switchStatus", state ? "1" : "0");
            values.put("pkgName", AppUtil.getGamePackageName());
            client.update(uri, values, null, null);

            // The method queries again instead of echoing the input, so the reply reflects what
            // the provider stored, or is empty if that read fails.
            return queryDownloadState();
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            CloserUtil.close(client);
        }
        return "";
    }
}
