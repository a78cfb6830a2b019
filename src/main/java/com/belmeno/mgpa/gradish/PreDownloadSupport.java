/*
 * Answers pre-download queries given as JSON strings and returns either a JSON object such as
 * {"state":true} or a numeric error code as a string. Devices whose lowercased manufacturer equals
 * one specific value are handled through that manufacturer's game package metadata and content
 * provider. All other devices go to DefaultPreDownload. syncPreDownloadState runs both actions
 * once and passes the supported flag, the enabled flag and an error code to PreDownloadReporter.
 */
package com.belmeno.mgpa.gradish;

import android.content.ContentProviderClient;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PreDownloadSupport {
    /**
     * Volatile so that once one thread sets the flag, other threads see it. Once it is set, later
     * syncs report false, false and an empty code without querying.
     */
    private static volatile boolean initialized = false;

    /**
     * Any throwable, including a null manufacturer string, turns into "-1".
     */
    public static String queryState(String jsonRequest) {
        try {
            if ("vivo".equals(DeviceUtil.getProductManufacture().toLowerCase())){
                return handleVivoRequest(jsonRequest);
            }
            return DefaultPreDownload.queryState(jsonRequest);
        }catch (Throwable e){
            e.printStackTrace();
            return "-1";
        }
    }

    /**
     * Malformed JSON throws here and becomes "-1" in queryState. A missing action defaults to "",
     * which like any unknown action also yields "-1".
     */
    private static String handleVivoRequest(String jsonRequest) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonRequest);
        String action = jsonObject.optString("action","");
        switch (action){
            case "isSupport":
                return queryPackageSupport();
            case "getState":
                return queryProviderState();
            default:
                return "-1";
        }
    }

    public static void syncPreDownloadState(){
        if (initialized) {
            PreDownloadReporter.report(false, false, "");
            return;
        }
        boolean supported = false;
        boolean enabled = false;
        String errorCode = "";
        try {
            String isSupport = queryState("{\"action\":\"isSupport\"}");
            String getState = queryState("{\"action\":\"getState\"}");
            // Error precedence runs as follows: an empty answer gives "-1", then a non-JSON
            // isSupport answer becomes the error code, then a non-JSON getState answer does. For
            // example, isSupport "-3" with a valid getState reports false, false, "-3".
            if (StringUtil.isEmpty(isSupport) || StringUtil.isEmpty(getState)) {
                errorCode = "-1";
            }
            else if (!StringUtil.isJSONValid(isSupport)) {
                errorCode = isSupport;
            }
            else if (!StringUtil.isJSONValid(getState)) {
                errorCode = getState;
            }
            else {
                JSONObject isSupportRes = new JSONObject(isSupport);
                JSONObject getStateRes = new JSONObject(getState);
                // A missing or non-boolean "state" reads as false.
                supported = isSupportRes.optBoolean("state", false);
                enabled = getStateRes.optBoolean("state", false);
            }

            // invalid answers are not queried again either
            initialized = true;
        }
        catch (Throwable e) {
            // initialized stays false on this path, so the next sync queries again.
            errorCode = "-4";
            e.printStackTrace();
        }
        PreDownloadReporter.report(supported, enabled, errorCode);
    }

    /**
     * Returns {"state":bool} for the first row, "" when the cursor is null or empty, "-3" on
     * RemoteException, "-2" on JSONException and "-1" on any other exception. A null client
     * therefore becomes "-1" through the NullPointerException thrown by query.
     */
    public static String queryProviderState(){
        String uri = "content://com.vivo.game.idle.predownload/pre_download?query=switchStatus&pkgName=" + AppUtil.getGamePackageName();
        ContentProviderClient client = AppUtil.getAppContext().getContentResolver().acquireUnstableContentProviderClient("com.vivo.game.idle.predownload");
        Uri callUri = Uri.parse(uri);
        Cursor cursor = null;
        try {
            cursor = client.query(callUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Reads column 0 of the first row, and only the value 1 counts as enabled.
                boolean state = cursor.getInt(0) == 1;
                JSONObject resultObj = new JSONObject();
                resultObj.put("state", state);
                return resultObj.toString();
            }
            return "";
        } catch (RemoteException e) {
            e.printStackTrace();
            return "-3";
        } catch (JSONException e) {
            e.printStackTrace();
            return "-2";
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        } finally {
            // Runs on every path, including the early returns. It closes the cursor and releases
            // the provider client only when one was acquired.
            CloserUtil.close(cursor);
            if (client != null) {
                client.release();
            }
        }
    }

    public static String queryPackageSupport(){
        try {
            // Throws when the package is missing or has no metadata Bundle, which yields "-1". An
            // absent key reads as 0 from Bundle.getInt, which gives state false.
            ApplicationInfo vivoGameAppInfo = AppUtil.getAppContext().getPackageManager().getApplicationInfo("com.vivo.game", PackageManager.GET_META_DATA);
            boolean support = 1 == vivoGameAppInfo.metaData.getInt("SUPPORT_TGPA_DOWNLOAD");
            JSONObject resultObj = new JSONObject();
            resultObj.put("state",support);
            return resultObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }


}
