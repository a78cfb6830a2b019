/*
 * Intent and Bundle helpers. The typed getters use the class-checked API on Android 13 and above
 * and the older untyped getters below it. The list variants return an empty ArrayList instead of
 * null. Other helpers set a data URI and MIME type from UriUtils detection, grant read access to
 * named packages, add the mutable flag for PendingIntents, and turn string pairs or maps into
 * string-only Bundles.
 */
package com.ixtefen.sdk.android.exts

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.model.PendingIntentFlag
import com.ixtefen.sdk.android.utils.PackageManagerUtils
import com.ixtefen.sdk.android.utils.UriUtils

import java.io.Serializable

inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? {
    return if (BuildEnv.Version.isAndroid13orAbove()) {
        getParcelableExtra(key, T::class.java)
    } else getParcelableExtra(key)
}

inline fun <reified T : Parcelable> Intent.parcelableArrayList(key: String): ArrayList<T> {
    return if (BuildEnv.Version.isAndroid13orAbove()) {
        getParcelableArrayListExtra(key, T::class.java) ?: ArrayList()
    } else getParcelableArrayListExtra<T>(key) ?: ArrayList()
}

inline fun <reified T : Parcelable> Bundle.parcelable(key: String): T? {
    return if (BuildEnv.Version.isAndroid13orAbove()) {
        getParcelable(key, T::class.java)
    } else getParcelable(key)
}

inline fun <reified T : Parcelable> Bundle.parcelableArrayList(key: String): ArrayList<T> {
    return if (BuildEnv.Version.isAndroid13orAbove()) {
        getParcelableArrayList(key, T::class.java) ?: ArrayList()
    } else getParcelableArrayList<T>(key) ?: ArrayList()
}

inline fun <reified T : Serializable> Bundle.serializable(key: String): T? {
    return if (BuildEnv.Version.isAndroid13orAbove()) {
        getSerializable(key, T::class.java)
    } else getSerializable(key) as T?
}

inline fun <reified T : Serializable> Intent.serializable(key: String): T? {
    return if (BuildEnv.Version.isAndroid13orAbove()) {
        getSerializableExtra(key, T::class.java)
    } else getSerializableExtra(key) as T?
}

/**
 * Assigns flags rather than adding to them, so any flags set earlier on this intent are replaced
 * by the read-grant flag alone. If detection returns null, type.toMimeType() is used. Data and
 * type go in one setDataAndType call because setting data alone clears the type.
 */
suspend fun Intent.setDataAndFileType(uri: Uri?, type: FileType) {
    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    val detectedType = UriUtils.getMimeType(uri, type)
    setDataAndType(uri, detectedType ?: type.toMimeType())
}

/**
 * Unlike setDataAndFileType, there is no fallback here: the type is left untouched and false is
 * returned when detection gives null.
 */
suspend fun Intent.setMimeType(uri: Uri?, type: FileType): Boolean {
    val detectedType = UriUtils.getMimeType(uri, type)
    detectedType?.run { setType(this) }
    return detectedType != null
}

/**
 * Each listed package gets read permission on the URI through the application context before the
 * URI is stored. With no package names, only the extra is added.
 */
fun Intent.putExtraUri(key: String, uri: Uri, vararg packageNames: String) {
    packageNames.forEach { MSDK.application.grantUriPermission(it, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
    putExtra(key, uri)
}

fun Intent.isValid() = PackageManagerUtils.isIntentValid(this)

fun Intent.isInvalid() = !PackageManagerUtils.isIntentValid(this)

/**
 * From Android 12, a PendingIntent must state whether it is mutable, so FLAG_MUTABLE is ORed into
 * the flag value there. Older versions get the value unchanged.
 */
fun PendingIntentFlag.toMutable(): Int {
    if (BuildEnv.Version.isAndroid12orAbove()) {
        return value or PendingIntent.FLAG_MUTABLE
    }
    return value
}

fun Pair<String, String>.toBundle(): Bundle {
    return Bundle().apply { putString(first, second) }
}

/**
 * Keys are written in list order, so a repeated key keeps its last value.
 */
fun List<Pair<String, String>>.toBundle(): Bundle {
    return Bundle().apply { forEach { putString(it.first, it.second) } }
}

fun Map<String, String>.toBundle(): Bundle {
    return Bundle().apply { entries.forEach { entry -> putString(entry.key, entry.value) } }
}
