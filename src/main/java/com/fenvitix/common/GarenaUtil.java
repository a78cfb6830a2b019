/*
 * Wraps setup of the MSDK library and helper conversions for the channel's plugin. initialize
 * builds an MSDKConfigs from INTLConfig entries once, using the isInited flag and the app id and
 * key fields that the two getters refresh, and it needs INTLSDK's activity to exist first. Two
 * switches translate between sub-channel names and numeric platform ids. The image helpers turn a
 * picked Uri into a file path, and queryAndCompressBitmap then loads that path through
 * IT.queryBitmap. It hands back PNG bytes through one INTLInnerCallback, reporting errors via
 * onResult and data via onNotify.
 */
package com.fenvitix.common;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.ixtefen.sdk.android.MSDK;
import com.ixtefen.sdk.android.MSDKConfigs;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class GarenaUtil {
    /**
     * Set only after MSDK.setConfigs has run, so a call made while no activity exists leaves it
     * false and a later call retries.
     */
    private static boolean isInited = false;
    /**
     * Written by the getters on each call; initialize's final log reads these cached copies, so
     * the getters must run before that log.
     */
    private static String mGareanAppId = null;
    private static String mGarenaAppKey = null;



    public static String getGarenaAppID() {
        // Rereads the config on every call rather than returning the cached field, passing
        // GARENA_DEFAULT_LOGIN_TITLE as getConfig's fallback value.
        mGareanAppId = INTLConfig.getConfig(GarenaConst.Config.GARENA_APP_SDK_ASSIGN_ID, GarenaConst.Config.GARENA_DEFAULT_LOGIN_TITLE);
        return mGareanAppId;
    }

    public static String getGarenaAppKey() {
        mGarenaAppKey = INTLConfig.getConfig(GarenaConst.Config.GARENA_APP_SDK_KEY, GarenaConst.Config.GARENA_DEFAULT_LOGIN_TITLE);
        return mGarenaAppKey;
    }

    public static void initialize(@NonNull String tenantId) {
        if (!isInited) {
            Activity activity = INTLSDK.getActivity();
            if (activity != null) {
                INTLLog.i("Garena is initialing!");
                // Reports the plugin name, its fixed version string, the channel and the MSDK
                // version for the given tenant before any configuration is built.
                IT.reportPlugin(GarenaConst.Channel.GARENA_PLUGIN, "1.31.01.815", GarenaConst.Channel.GARENA_CHANNEL, MSDK.getVersionName(), tenantId);
                MSDKConfigs.Builder builder = new MSDKConfigs.Builder();
                // A missing app id is only logged; nothing from it reaches the builder, and
                // initialization carries on.
                if (EmptyUtils.isEmpty(getGarenaAppID())) {
                    INTLLog.e("config " + GarenaConst.Config.GARENA_APP_SDK_ASSIGN_ID + " is empty !");
                }
                // The key reaches the builder only when non-empty; a missing key is logged and
                // setAppKey is skipped.
                if (EmptyUtils.isEmpty(getGarenaAppKey())) {
                    INTLLog.e("config " + GarenaConst.Config.GARENA_APP_SDK_KEY + " is empty !");
                } else {
                    builder.setAppKey(getGarenaAppKey());
                }
                // A production flag in INTLConfig selects MSDK's PRODUCTION environment; anything
                // else selects TEST.
                builder.setEnvironment(INTLConfig.isINTLProductionEnvironment() ? MSDK.Environment.PRODUCTION : MSDK.Environment.TEST);

                boolean isDebug = IT.getDebugMode(GarenaConst.Config.GARENA_DEBUG, false);

                // setDebugEnable is called only to turn debug on, so a false flag leaves the
                // builder's setting untouched.
                if (isDebug) {
                    INTLLog.i("enable Garena debug mode");
                    builder.setDebugEnable(isDebug);
                }
                MSDKConfigs configs = builder.build();
                // Applies the configs to MSDK as a whole; the isInited flag is raised only after
                // this point.
                MSDK.setConfigs(configs);
                INTLLog.i("Garena Environment: " + configs.getEnvironment().toString());
                // The app key is a secret, so only whether it is set gets logged
                INTLLog.i("Garena app id " + mGareanAppId + "isDebug : " + isDebug + ", app key : "
                        + (EmptyUtils.isEmpty(mGarenaAppKey) ? "" : "***"));
                isInited = true;
            } else {
                INTLLog.e("must execute INTLSDK.initialize() first !!!");
            }
        }
    }

    /**
     * Maps a sub-channel name to its numeric platform id, e.g. "Line" gives 6 and "WhatsApp" gives
     * -3. Unknown names are logged and give 0, which no case produces. A null name throws
     * NullPointerException, since a switch on String dereferences it. Nine sub-channels have ids
     * here, and getSubChannelById maps each id back to its name.
     */
    public static int getLoginPlatformByChannel(String subChannelId) {
        int platform_id = 0;
        switch (subChannelId) {
            case GarenaConst.Channel.GARENA_SUB_CHANNEL_GARENA:
                platform_id = 1;
                break;
            case GarenaConst.Channel.GARENA_SUB_CHANNEL_GUEST:
                platform_id = 4;
                break;
            case GarenaConst.Channel.GARENA_SUB_CHANNEL_FACEBOOK:
                platform_id = 3;
                break;
            case GarenaConst.Channel.GARENA_SUB_CHANNEL_LINE:
                platform_id = 6;
                break;
            case GarenaConst.Channel.GARENA_SUB_CHANNEL_GOOGLE:
                platform_id = 8;
                break;
            case GarenaConst.Channel.GARENA_SUB_CHANNEL_TWITTER:
                platform_id = 11;
                break;
            case GarenaConst.Channel.GARENA_SUB_CHANNEL_SYSTEM:
                platform_id = -1;
                break;
            case GarenaConst.Channel.GARENA_SUB_CHANNEL_WHATSAPP:
                platform_id = -3;
                break;
            case GarenaConst.Channel.GARENA_SUB_CHANNEL_INSTAGRAM:
                platform_id = -5;
                break;
            default:
                INTLLog.e("Unknown Garena platform " + subChannelId);
                break;
        }
        return platform_id;
    }

    /**
     * Reverses getLoginPlatformByChannel for the same nine ids, plus 5 for VK, which has no
     * forward entry. Unknown ids, including 0, are logged and give the empty string rather than
     * null.
     */
    public static String getSubChannelById(int platformId) {
        String subChannel = null;
        switch (platformId) {
            case 1:
                subChannel = GarenaConst.Channel.GARENA_SUB_CHANNEL_GARENA;
                break;
            case 4:
                subChannel = GarenaConst.Channel.GARENA_SUB_CHANNEL_GUEST;
                break;
            case 3:
                subChannel = GarenaConst.Channel.GARENA_SUB_CHANNEL_FACEBOOK;
                break;
            case 6:
                subChannel = GarenaConst.Channel.GARENA_SUB_CHANNEL_LINE;
                break;
            case 8:
                subChannel = GarenaConst.Channel.GARENA_SUB_CHANNEL_GOOGLE;
                break;
            case 5:
                subChannel = GarenaConst.Channel.GARENA_SUB_CHANNEL_VK;
                break;
            case 11:
                subChannel = GarenaConst.Channel.GARENA_SUB_CHANNEL_TWITTER;
                break;
            case -1:
                subChannel = GarenaConst.Channel.GARENA_SUB_CHANNEL_SYSTEM;
                break;
            case -3:
                subChannel = GarenaConst.Channel.GARENA_SUB_CHANNEL_WHATSAPP;
                break;
            case -5:
                subChannel = GarenaConst.Channel.GARENA_SUB_CHANNEL_INSTAGRAM;
                break;
            default:
                subChannel = "";
                INTLLog.e("Unknown Garena platform id " + platformId);
                break;
        }
        return subChannel;
    }

    public static boolean checkFBMessengerInstalled() {
        // True when the package named by GARENA_SUB_CHANNEL_FACEBOOK_PACKAGE is installed, as
        // IT.isAppInstalledNative reports.
        return IT.isAppInstalledNative(GarenaConst.Channel.GARENA_SUB_CHANNEL_FACEBOOK_PACKAGE);
    }

    /**
     * Accepts either a hyphenated language tag or an underscore-style locale name, and falls back
     * to the default locale on empty input.
     */
    public static Locale toLocale(String tagOrLocale) {
        if (EmptyUtils.isEmpty(tagOrLocale)) {
            return Locale.getDefault();
        }
        // Underscores become hyphens first, so "pt_BR" parses as the tag "pt-BR", giving language
        // pt and country BR.
        String normalizedTag = tagOrLocale.replace('_', '-');
        Locale locale = Locale.forLanguageTag(normalizedTag);
        // forLanguageTag drops the first ill-formed subtag and all after it, so an empty language
        // means the tag could not be parsed, e.g. "en1-us".
        if (!locale.getLanguage().isEmpty()) {
            return locale;
        }
        // The fallback builds the Locale directly from the first two pieces, lowercasing the
        // language and uppercasing the country. So "en1-us" becomes language en1, country US, and
        // extra pieces are ignored.
        String[] parts = normalizedTag.split("-");
        if (parts.length >= 2) {
            return new Locale(parts[0].toLowerCase(Locale.ROOT), parts[1].toUpperCase(Locale.ROOT));
        } else {
            return new Locale(parts[0].toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Returns a fixed version string and logs it at error level, tagged with the caller's method
     * name.
     */
    public static String getSDKVersion(String method) {
        String sdkVersion = "5.15.2";

        INTLLog.e("[ " + method + " ]" + " sdkVersion : " + sdkVersion);

        return sdkVersion;
    }

    /**
     * Handle image on SDK version above 19
     */
    public static String handleImageOnKitKat(Uri uri) {
        // Resolves a Uri to a file path through three cases: document Uris from the media or
        // downloads provider, plain content Uris, and file Uris. Any other Uri, or a document from
        // another authority, yields null.
        String imagePath = null;
        if (DocumentsContract.isDocumentUri(INTLSDK.getActivity(), uri)) {
            // If it is a document type Uri, then handle by the document ID
            // 如果是document类型的Uri, 则id处理
            String docID = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids look like "image:42"; the part after the colon is the row
                // _ID, so the query selects "_id=42" among external images.
                String id = docID.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw:" id already carries the path, e.g. "raw:/sdcard/Download/a.png" gives
                // "/sdcard/Download/a.png".
                if (docID.startsWith("raw:")) {
                    imagePath = docID.substring(4);
                } else {
                    try {
                        // Otherwise the id must be numeric and is appended to the public downloads
                        // Uri. A non-numeric id throws NumberFormatException, which is logged and
                        // leaves the result null.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docID));
                        imagePath = getImagePath(contentUri, null);
                    } catch (NumberFormatException e) {
                        INTLLog.e("unsupported download document id " + docID);
                    }
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // If it is a content type Uri, then use ordinary treatment
            //如果是content类型的Uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // If it's a file type uri, then you should get the image path directly
            //如果是file类型的Uri，则直接获取图片路径即可
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    private static String getImagePath(Uri uri, String selection) {
        // Returns the DATA column of the first matching row, or null when the query returns no
        // cursor or no rows. Try-with-resources closes the cursor and skips close for a null one.
        // This needs INTLSDK.getActivity() to be non-null.
        String path = null;
        //Get path through Uri and selection to parse the image
        //通过Uri和selection来获取真实的图片路径
        try (Cursor cursor = INTLSDK.getActivity().getContentResolver().query(uri, null, selection, null, null)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            }
        }
        return path;
    }

    public static void queryAndCompressBitmap(@NonNull String imagePath, int requestCode, String method,
                                              INTLInnerCallback<byte[]> innerCallback) {
        // An empty path ends the call with an error result carrying the request code and message,
        // before any query is made.
        if (EmptyUtils.isEmpty(imagePath)) {
            INTLLog.e("[ " + method + " ] " + "imagePath is empty");
            innerCallback.onResult(new INTLResult(requestCode, 11, 11, "imagePath is empty"));
            return;
        }
        // The map handed to onNotify is keyed by image path. Every onResult reaching the outer
        // callback has method_id_ overwritten by requestCode, so the caller can match it to its
        // request.
        IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(INTLResult intlResult) {
                INTLLog.e("[ " + method + " ] " + "query bitmap onResult, imagePath: " + imagePath + " ,message: " + intlResult.third_msg_);
                intlResult.method_id_ = requestCode;
                innerCallback.onResult(intlResult);
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> pair) {
                // A null map, a missing key or a null bitmap under the key each end the flow with
                // an error result, and compressBitmap is not called.
                if (pair == null || !pair.containsKey(imagePath) || pair.get(imagePath) == null) {
                    INTLLog.e("[ " + method + " ] " + "query bitmap onNotify: can't find imagePath: " + imagePath);
                    innerCallback.onResult(new INTLResult(requestCode, 3, -1,
                            "query bitmap onNotify: can't find imagePath: " + imagePath));
                    return;
                }
                compressBitmap(pair.get(imagePath), new INTLInnerCallback<byte[]>() {
                    @Override
                    public void onResult(INTLResult intlResult) {
                        INTLLog.e("[ " + method + " ] " + "bitmap compress onResult, imagePath: " + imagePath + " ,message: " + intlResult.third_msg_);
                        intlResult.method_id_ = requestCode;
                        innerCallback.onResult(intlResult);
                    }

                    @Override
                    public void onNotify(byte[] bytes) {
                        // Runs on the worker thread started by compressBitmap, so the caller's
                        // onNotify executes off the thread that made the request.
                        innerCallback.onNotify(bytes);
                    }
                });
            }
        }, imagePath);
    }

    private static void compressBitmap(@NonNull final Bitmap bitmap,
                                       final INTLInnerCallback<byte[]> callback) {
        // Compresses on a new thread and delivers the bytes through onNotify only. The catch
        // covers errors while creating or starting the thread, which it reports through onResult.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //Compress image
                    //压缩图片
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    byte[] pngByte = output.toByteArray();
                    callback.onNotify(pngByte);
                }
            }).start();

        } catch (Exception e) {
            INTLLog.e("unknown error " + e.getMessage());
            callback.onResult(new INTLResult(3, -1, e.getMessage()));
        }
    }

    public static boolean isLinkFormCorrect(String link) {
        return !EmptyUtils.isEmpty(link) && (link.startsWith("https") || link.startsWith("http"));
    }
}
