/*
 * Shares content to Facebook only after a Facebook login: share starts the login, and the login
 * callback set in init passes the handler's content, cast to T, to onLoginSuccess, which
 * subclasses override to launch a dialog. Launchers from createShareLauncher or
 * createMessengerLauncher register each dialog with a shared CallbackManager and with the
 * ActivityResultCaller, and every outcome is reported through the inherited callback.
 */
package com.ixtefen.sdk.android.share.facebook.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookOperationCanceledException
import com.facebook.internal.FacebookDialogBase
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.widget.MessageDialog
import com.facebook.share.widget.ShareDialog
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.login.facebook.FacebookAuthManager
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.handler.ShareContentHandler
import com.ixtefen.sdk.android.share.model.ShareContent
import com.ixtefen.sdk.android.share.model.ShareError
import com.ixtefen.sdk.android.share.utils.ShareUtils

internal abstract class FacebookShareContentHandler<T : ShareContent>(
  private val activity: Activity,
  private val activityResultCaller: ActivityResultCaller,
) : ShareContentHandler<T>(activity) {

  /**
   * Shared by every dialog this handler registers.
   */
  private val callbackManager = CallbackManager.Factory.create()
  private val facebookAuthManager = FacebookAuthManager(activity, activityResultCaller)

  init {
    facebookAuthManager.setCallback { loginResult ->
      when (loginResult) {
        is Result.Success -> {
          (content as? T)?.let { onLoginSuccess(it) } ?: callback?.onResult(
            Result.Failure(ShareError.SHARE_FAILED.withCauseMessage(null))
          )
        }

        else -> callback?.onResult(
          Result.Failure((loginResult as Result.Failure).error.withCauseMessage(null))
        )
      }
    }
  }

  protected fun createMessengerLauncher() =
    registerForActivityResult(MessageDialog(activity))

  protected fun createShareLauncher() = registerForActivityResult(ShareDialog(activity))

  private fun buildShareCallback(): FacebookCallback<Sharer.Result> {
    return object : FacebookCallback<Sharer.Result> {
      override fun onSuccess(result: Sharer.Result) {
        callback?.onResult(Result.SUCCESS)
      }

      override fun onCancel() {
        callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
      }

      override fun onError(error: FacebookException) {
        // A cancellation that arrives as an error is reported the same way as onCancel; other
        // errors become UNSUPPORTED_OPERATION with the exception message, or an empty message when
        // it has none.
        if (error is FacebookOperationCanceledException) {
          callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
        } else {
          callback?.onResult(
            Result.Failure(CommonError.UNSUPPORTED_OPERATION.withCauseMessage(error.message ?: ""))
          )
        }
      }
    }
  }

  private fun registerForActivityResult(
    shareDialog: FacebookDialogBase<com.facebook.share.model.ShareContent<*, *>, Sharer.Result>,
  ): ActivityResultLauncher<com.facebook.share.model.ShareContent<*, *>> {
    shareDialog.registerCallback(callbackManager, buildShareCallback())

    // The contract is bound to callbackManager; this result lambda reports only RESULT_CANCELED,
    // as USER_CANCELLED, and ignores other result codes.
    return activityResultCaller.registerForActivityResult(
      shareDialog.createActivityResultContractForShowingDialog(callbackManager)
    ) { result ->
      if (result.resultCode == Activity.RESULT_CANCELED) {
        callback?.onResult(Result.Failure(CommonError.USER_CANCELLED.withCauseMessage(null)))
      }
    }
  }

  protected fun buildHashtag(hashtags: String?): ShareHashtag {
    return ShareHashtag.Builder()
      .setHashtag(ShareUtils.formatHashtag(hashtags))
      .build()
  }

  override fun share(content: T) {
    facebookAuthManager.login()
  }

  /**
   * The default does nothing, so a subclass that does not override it reports no result after
   * login succeeds.
   */
  protected open fun onLoginSuccess(content: T) {

  }

}
