/*
 * Shows the system document picker so the user can choose a guest backup file, then hands the
 * chosen Uri or an error to a Callback. request starts this activity through ActivityCompat.
 * onCreate launches the picker, and activityCompat.finish passes back either the picker's result
 * or a canceled result that carries an MSDKError under RESULT_ERROR.
 */
package com.ixtefen.sdk.android.login.guest.backup

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityCompat
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.mapToResult
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.model.PlatformError

@JacocoExcludeGenerated
internal class FindBackGuestProxyActivity : AppCompatActivity() {

    private val activityCompat = ActivityCompat(this)

    /**
     * The launcher is registered as a property initializer so that it exists before the activity
     * starts, as the Activity Result API requires; the picker's result is forwarded unchanged.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        activityCompat.finish(it)
    }

    private fun buildIntent(): Intent {
        @Suppress("DEPRECATION")
        return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/octet-stream"
            // Opens the picker in the backup folder under primary shared storage, although the
            // platform may treat this initial location only as a hint.
            putExtra(DocumentsContract.EXTRA_INITIAL_URI, getDocumentsDirectoryUri())
        }
    }

    private fun getDocumentsDirectoryUri(): Uri {
        return Uri.Builder().apply {
            scheme("content")
            authority("com.android.externalstorage.documents")
            appendPath("document")
            appendPath("primary:" + GuestLocalBackupFileManager.relativeFilePath)
        }.build()
    }

    private fun onResult(error: MSDKError) {
        activityCompat.finish(ActivityResult(Activity.RESULT_CANCELED, Intent().putExtra(RESULT_ERROR, error)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressed {
            activityCompat.cancel()
        }
        // Launch only on first creation, because after recreation the picker is already showing
        // and its result still arrives through launcher.
        if (savedInstanceState == null) {
            try {
                launcher.launch(buildIntent())
            } catch (e: ActivityNotFoundException) {
                // No app handles ACTION_OPEN_DOCUMENT, so a canceled result carrying this error is
                // returned instead.
                onResult(PlatformError.CANNOT_START_ACTIVITY)
            }
        }
    }

    companion object {
        private const val RESULT_ERROR = "RESULT_ERROR"

        fun request(activity: Activity, callback: Callback<Uri>) {
            val intent = Intent(activity, FindBackGuestProxyActivity::class.java)
            val resultRegister = ActivityCompat.registerForActivityResult(activity, intent) {
                callback.onResult(
                    it.mapToResult(
                        it.data?.data,
                        it.data?.let { data ->
                            if (BuildEnv.Version.isAndroid13orAbove()) {
                                // The typed getSerializableExtra overload exists only from Android
                                // 13, so older versions use the deprecated form with a safe cast.
                                data.getSerializableExtra(RESULT_ERROR, MSDKError::class.java)
                            } else {
                                @Suppress("DEPRECATION")
                                data.getSerializableExtra(RESULT_ERROR) as? MSDKError
                            }
                        }
                    )
                )

            }
            // If registration itself fails, the callback receives that failure directly.
            if (resultRegister is Result.Failure) {
                callback.onResult(resultRegister)
            }
        }
    }
}
