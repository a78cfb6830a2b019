/*
 * Runs a chooser intent through the activity's result registry and hands the picked URIs to a
 * callback. Constructing an instance registers it as its own result callback, launch starts the
 * intent, and the result arrives in onActivityResult, which unregisters the launcher before
 * reading it. A cancelled pick, missing data or a missing URI each yield a one-element array
 * holding Uri.EMPTY.
 */
package com.ixtefen.sdk.android.webview.ui

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts

import com.ixtefen.sdk.android.activity.ActivityResultCallerCompat
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated


class FileChooserLauncher(
    activity: WebViewActivity,
    private val intent: Intent,
    private val resultHandler: (uris: Array<Uri>) -> Unit
) : ActivityResultCallback<ActivityResult> {
    private val realLauncher: ActivityResultLauncher<Intent> = ActivityResultCallerCompat(activity).registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        activity.activityResultRegistry as ActivityResultRegistry,
        this
    )

    @JacocoExcludeGenerated
    private fun emptyURIs() = arrayOf<Uri>(Uri.EMPTY)

    fun launch() = realLauncher.launch(intent)

    /**
     * Unregistering first means each instance serves a single launch and its result.
     */
    override fun onActivityResult(result: ActivityResult) {
        realLauncher.unregister() // unregisters the launcher
        if (result.resultCode != Activity.RESULT_OK) {
            resultHandler(emptyURIs())
            return
        }
        val data = result.data
        if (data == null) {
            resultHandler(emptyURIs())
            return
        }
        // multiple selections arrive as clip data, a single one as the intent data
        val uris = data.clipData?.getAllUris()
        // Clip data wins when both are set, so only the clip items are reported; a clip with zero
        // items yields an empty array.
        if (uris != null) {
            resultHandler(uris.toTypedArray())
            return
        }
        data.data?.let {
            resultHandler(arrayOf(it))
            return
        }
        resultHandler(emptyURIs())
    }
}

@JacocoExcludeGenerated
private fun ClipData.getAllUris(): List<Uri> {
    val imageUris: MutableList<Uri> = ArrayList()
    // Keeps the clip's item order, from index 0 to itemCount minus one.
    for (i in 0 until itemCount) {
        val uri = getItemAt(i).uri
        imageUris.add(uri)
    }
    return imageUris
}
