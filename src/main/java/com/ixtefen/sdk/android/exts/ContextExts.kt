/*
 * Context helpers for encrypted preferences, choosing a cache directory, reading screen
 * configuration, registering receivers across Android versions, and launching activities. Every
 * launch goes through startActivitySafelyWithResult, which catches any exception.
 * startActivitySafely turns that outcome into a Boolean. startActivityWithResult turns it into
 * Result.SUCCESS or a CANNOT_START_ACTIVITY failure that carries the exception message, and
 * openExternalBrowser and openPlayStore return that Result.
 */
package com.ixtefen.sdk.android.exts

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Environment

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.model.PlatformError
import com.ixtefen.sdk.android.permission.PermissionUtils
import com.ixtefen.sdk.android.security.CryptoSharedPreference

import java.io.File

fun Context.getCryptoSharedPreferences(fileName: String): SharedPreferences {
    return CryptoSharedPreference(this, fileName).getSharedPreferences()
}

fun Context.getMSDKCacheDir(): File {
    // External app files are used only when storage is mounted and read or write permission is
    // held, falling back to externalCacheDir. Otherwise internal filesDir is used. If both
    // external directories are null, cacheDir is returned.
    val dir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        && (PermissionUtils.checkWriteExternalStoragePermission(this)
                || PermissionUtils.checkReadExternalStoragePermission(this))) {
        getExternalFilesDir(null) ?: externalCacheDir
    } else {
        filesDir
    }
    return dir ?: cacheDir
}

fun Context.getNotificationManager(): NotificationManager? {
    return getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
}

fun Context.isLandscapeScreen(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

@JacocoExcludeGenerated
fun Context.isNightMode(): Boolean {
    // Masks uiMode down to its night bits before comparing, because uiMode also encodes the UI
    // mode type.
    return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

fun Context.openExternalBrowser(url: String, flags: Int? = null): Result<String> {
    // A null flags value sets no flags. setFlags replaces any existing flags, and NEW_TASK can
    // still be added later for non-Activity contexts.
    val intent = Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse(url))
        .setFlags(flags ?: 0)
    return startActivityWithResult(intent)
}

fun Context.openPlayStore(packageName: String): Result<String> {
    val intent = Intent(Intent.ACTION_VIEW)
        .setData(Uri.parse("market://details?id=$packageName"))
    return startActivityWithResult(intent)
}

@SuppressLint("UnspecifiedRegisterReceiverFlag")
fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    exported: Boolean = false
) {
    // On Android 13 and above an exported or not-exported flag is passed. Older versions use the
    // two-argument overload, so exported has no effect there.
    if (BuildEnv.Version.isAndroid13orAbove()) {
        val flags = if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
        registerReceiver(receiver, filter, flags)
    } else {
        registerReceiver(receiver, filter)
    }
}

fun Context.startActivitySafely(intent: Intent): Boolean {
    return startActivitySafelyWithResult(intent).isSuccess
}

private fun Context.startActivitySafelyWithResult(intent: Intent): kotlin.Result<Unit> {
    if (this !is Activity) {
        // Starting an activity from a non-Activity context needs a new task, or the platform
        // throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    return runCatching {
        startActivity(intent)
    }
}

fun Context.startActivityWithResult(intent: Intent): Result<String> {
    return startActivitySafelyWithResult(intent)
        .fold(onSuccess = { Result.SUCCESS }, onFailure = {
            Result.Failure(PlatformError.CANNOT_START_ACTIVITY withCauseMessage it.localizedMessage)
        })
}
