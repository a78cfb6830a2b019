/*
 * Runs a share inside its own activity and delivers the outcome to a caller's callback. The
 * companion's share puts the platform type and content into an intent, launches this activity
 * through ActivityCompat, and maps the returned error extra into a Result. On creation the
 * activity reads both extras back, checks them, and passes the content to a handler from
 * ShareHandlersFactory. onResult turns a Result into an activity result and finishes, which sends
 * it back to the registration in share.
 */
package com.ixtefen.sdk.android.share.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityCompat
import com.ixtefen.sdk.android.activity.ActivityResultCallerCompat
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.mapToResult
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.ixtefen.sdk.android.share.handler.ShareContentOwner
import com.ixtefen.sdk.android.share.handler.ShareHandlersFactory
import com.ixtefen.sdk.android.share.model.ShareContent

@JacocoExcludeGenerated
class ShareProxyActivity : AppCompatActivity(), ShareContentOwner {

    @JacocoExcludeGenerated
    companion object {

        /**
         * The first two keys tie share's intent to the reads in this activity; RESULT_ERROR_KEY
         * ties onResult's failure intent to the read in share's result lambda.
         */
        private const val EXTRA_PLATFORM_TYPE_KEY = "EXTRA_PLATFORM_TYPE_KEY"
        private const val EXTRA_CONTENT_KEY = "EXTRA_CONTENT_KEY"
        private const val RESULT_ERROR_KEY = "RESULT_ERROR_KEY"

        fun share(activity: Activity, type: Int, content: ShareContent, callback: Callback<String>) {
            val intent = Intent(activity, ShareProxyActivity::class.java)
            intent.putExtra(EXTRA_PLATFORM_TYPE_KEY, type)
            intent.putExtra(EXTRA_CONTENT_KEY, content)

            val registration = ActivityCompat.registerForActivityResult(activity, intent) { result ->
                val error =
                    if (BuildEnv.Version.isAndroid13orAbove()) {
                        // Android 13 and above use the typed getter; older versions cast instead,
                        // so a value that is not an MSDKError reads as null.
                        result.data?.getSerializableExtra(RESULT_ERROR_KEY, MSDKError::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        (result.data?.getSerializableExtra(RESULT_ERROR_KEY) as? MSDKError)
                    }
                // error is null on success, because onResult then finishes with no result intent.
                callback.onResult(result.mapToResult(Result.SUCCESS.data, error))
            }
            // Registration failures are reported straight to the caller
            if (registration is Result.Failure) {
                // A successful registration sends nothing here; the lambda above reports once the
                // activity finishes.
                callback.onResult(registration)
            }
        }
    }

    private val activityResultCaller = ActivityResultCallerCompat(this)
    /**
     * Used both to cancel on back press and to finish with the mapped result.
     */
    private val activityCompat = ActivityCompat(this)

    /**
     * Read from the launch intent on each access, not cached.
     */
    override val content: ShareContent?
        get() {
            return if (BuildEnv.Version.isAndroid13orAbove()) {
                intent.getParcelableExtra(EXTRA_CONTENT_KEY, ShareContent::class.java)
            } else {
                @Suppress("DEPRECATION")
                (intent.getParcelableExtra<Parcelable>(EXTRA_CONTENT_KEY) as? ShareContent)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 0 is the fallback for a missing extra, so it counts as invalid.
        val platformType = intent.getIntExtra(EXTRA_PLATFORM_TYPE_KEY, 0)
        val content = content
        if (platformType == 0 || content == null) {
            val error = CommonError.INVALID_PARAMETERS
            onResult(Result.Failure(error))
            return
        }

        onBackPressed { activityCompat.cancel() }

        val handler = ShareHandlersFactory.getShareContentHandler(
            this,
            activityResultCaller,
            platformType,
            content
        )
        if (handler != null) {
            // The share starts only on first creation, not again after recreation, but the handler
            // is still built so it is bound to this instance.
            if (savedInstanceState == null) {
                handler.share(content)
            }
        } else {
            // The factory returned no handler for this platform type and content.
            val error = CommonError.INVALID_PARAMETERS
            onResult(Result.Failure(error))
        }
    }

    override fun onResult(result: Result<String>) {
        val activityResult = when (result) {
            is Result.Success -> {
                val channel = result.data
                ActivityResult(Activity.RESULT_OK, null)
            }

            is Result.Failure -> {
                // The error travels as a serializable extra and is read back in share's result
                // lambda.
                ActivityResult(
                    Activity.RESULT_CANCELED,
                    Intent().putExtra(RESULT_ERROR_KEY, result.error)
                )
            }
        }
        activityCompat.finish(activityResult)
    }
}
