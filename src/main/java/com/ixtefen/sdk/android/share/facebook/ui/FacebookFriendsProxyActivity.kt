/*
 * Runs the Facebook game request dialog inside a proxy activity and turns its outcome into a
 * Callback<String> result for the caller. start packs the GameRequestContent into the launching
 * intent and registers a result handler. onCreate reads the content back, registers the dialog
 * launcher and shows the dialog once. The dialog callback, a missing payload or an unsupported
 * dialog all end in setResult, which finishes with RESULT_OK and no data on success, or with
 * RESULT_CANCELED and a serialized MSDKError under RESULT_ERROR_KEY that start reads back and
 * passes to mapToResult.
 */
package com.ixtefen.sdk.android.share.facebook.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.facebook.FacebookException
import com.facebook.FacebookOperationCanceledException
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.model.GameRequestContent
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.activity.ActivityCompat
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.mapToResult
import com.ixtefen.sdk.android.exts.onBackPressed
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.MSDKError
import com.facebook.share.widget.GameRequestDialog

@JacocoExcludeGenerated
internal class FacebookFriendsProxyActivity: AppCompatActivity() {

    companion object {
        private const val EXTRA_CONTENT_KEY = "EXTRA_CONTENT_KEY"
        private const val RESULT_ERROR_KEY = "RESULT_ERROR_KEY"

        /**
         * The callback is fed from the activity result, or directly with the Failure if
         * registering for that result fails.
         */
        fun start(

            activity: Activity,
            content: GameRequestContent,
            callback: Callback<String>

        ) {
            val intent = Intent(activity, FacebookFriendsProxyActivity::class.java).apply {
                putExtra(EXTRA_CONTENT_KEY, content)
            }

            val result = ActivityCompat.registerForActivityResult(activity, intent) { result ->
                val error = result.data?.run {
                    // The typed getSerializableExtra overload exists only from Android 13 (API
                    // 33); older versions use the deprecated untyped call with a safe cast, so a
                    // missing or foreign extra yields null.
                    if (BuildEnv.Version.isAndroid13orAbove()) {
                        getSerializableExtra(RESULT_ERROR_KEY, MSDKError::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        getSerializableExtra(RESULT_ERROR_KEY) as? MSDKError
                    }
                }
                // The proxy attaches no payload on success, so the data is taken from
                // Result.SUCCESS.data, while the error read above, if any, is handed to
                // mapToResult.
                callback.onResult(result.mapToResult(data = Result.SUCCESS.data, error = error))
            }
            // A Failure from the registration itself is passed straight to the callback.
            if (result is Result.Failure) {
                callback.onResult(result)
            }
        }
    }

    private val activityCompat = ActivityCompat(this)

    /**
     * Kept so onSaveInstanceState can write it back; it stays null if onCreate stopped early.
     */
    private var content: GameRequestContent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation the content comes from the launching intent; after recreation it comes
        // from the bundle written in onSaveInstanceState under the same key.
        val content = if (savedInstanceState == null) {
            val intent = intent
            if (BuildEnv.Version.isAndroid13orAbove()) {
                intent.getParcelableExtra(EXTRA_CONTENT_KEY, GameRequestContent::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(EXTRA_CONTENT_KEY) as? GameRequestContent
            }
        } else {
            if (BuildEnv.Version.isAndroid13orAbove()) {
                savedInstanceState.getParcelable(EXTRA_CONTENT_KEY, GameRequestContent::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable(EXTRA_CONTENT_KEY) as? GameRequestContent
            }
        }
        // Without content there is nothing to show, so the activity ends with INVALID_PARAMETERS
        // before any back handler or launcher is set up.
        if (content == null) {
            setResult(CommonError.INVALID_PARAMETERS)
            return
        }
        this.content = content
        // Back presses go to activityCompat.cancel rather than the default back handling.
        onBackPressed {
            activityCompat.cancel()
        }
        // The launcher is registered on every creation, including restores, because androidx
        // delivers a pending result only to a contract registered again during onCreate; launching
        // again after a restore would open a second dialog.
        val launcher = createGameRequestLauncher()
        // Only launch the dialog on first creation, not after a restore
        if (savedInstanceState == null && launcher != null) {
            launcher.launch(content)
        }
    }


    /**
     * Saves the content so the restore branch in onCreate can read it from the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_CONTENT_KEY, content)
    }

    private fun createGameRequestLauncher(): ActivityResultLauncher<GameRequestContent>? {
        // When canShow() returns false, the activity finishes with UNSUPPORTED_OPERATION and null is
        // returned, so onCreate does not launch.
        if (!GameRequestDialog.canShow()) {
            setResult(CommonError.UNSUPPORTED_OPERATION)
            return null
        }
        // The same CallbackManager goes to the FacebookCallback below and to the result contract,
        // which links the dialog result to that callback.
        val callbackManager = CallbackManager.Factory.create()
        val gameRequestDialog = GameRequestDialog(this)
        gameRequestDialog.registerCallback(
            callbackManager,
            object : FacebookCallback<GameRequestDialog.Result> {
                override fun onSuccess(result: GameRequestDialog.Result) {
                    setResult(null)
                }

                override fun onCancel() {
                    setResult(CommonError.USER_CANCELLED)
                }

                override fun onError(error: FacebookException) {
                    // A cancellation reported as an exception is treated like onCancel; any other
                    // error keeps the Facebook message as its cause.
                    if (error is FacebookOperationCanceledException) {
                        setResult(CommonError.USER_CANCELLED)
                    } else {
                        setResult(
                            CommonError.UNKNOWN_ERROR.withCauseMessage(error.message)
                        )
                    }
                }
            }
        )
        // The lambda is empty on purpose, because the outcome is handled by the callback passed to
        // registerCallback above.
        return registerForActivityResult(gameRequestDialog.createActivityResultContractForShowingDialog(callbackManager)) { }
    }


    /**
     * Shared exit for the dialog outcomes and the early failures in onCreate, finishing through
     * activityCompat with an ActivityResult that start decodes.
     */
    private fun setResult(error: MSDKError?) {
        val activityResult = if (error == null) {
            ActivityResult(RESULT_OK, null)
        } else {
            // The error travels as an Intent extra under RESULT_ERROR_KEY, which start reads with
            // getSerializableExtra.
            ActivityResult(RESULT_CANCELED, Intent().putExtra(RESULT_ERROR_KEY, error))
        }
        activityCompat.finish(activityResult)
    }
}
