/*
 * Runs the Facebook login screen through an AndroidX activity-result launcher and reports the
 * resulting AccessToken to a single Callback. Results come back through the LoginManager callback
 * on the CallbackManager that is passed into the launch contract, not through onActivityResult.
 * setCallback must be called before login for any result, cached or fresh, to reach a listener.
 * The LoginManager callback is unregistered when the activity is destroyed.
 */
package com.ixtefen.sdk.android.login.facebook

import android.app.Activity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.login.facebook.model.FacebookLoginParams
import com.ixtefen.sdk.android.login.facebook.model.FacebookPermission
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.unwrap
import java.util.UUID

internal class FacebookAuthManager(
  activity: Activity, activityResultCaller: ActivityResultCaller
) : ActivityResultCallback<CallbackManager.ActivityResultParameters> {

  private var callback: Callback<AccessToken>? = null

  private val callbackManager = CallbackManager.Factory.create()
  private val loginID = UUID.randomUUID().toString()
  /**
   * The launcher is registered during construction, because AndroidX requires activity-result
   * launchers to be registered before the caller reaches STARTED.
   */
  private val launcher: ActivityResultLauncher<Collection<String>> = activityResultCaller.registerForActivityResult(
    LoginManager.getInstance().createLogInActivityResultContract(callbackManager, loginID),
    this
  )

  fun login(loginParams: LoginParams = LoginParams(3)) {
    // use the cached AccessToken first
    AccessToken.getCurrentAccessToken()?.let {
      if (!it.isExpired) {
        callback?.onResult(Result.Success(it))
        return
      }
    }
    // Non-Facebook params, and Facebook params with an empty permission set, both fall back to the
    // profile, email and friends defaults.
    val permissions = when (val params = loginParams.unwrap()) {
      is FacebookLoginParams -> {
        if (params.permissions.isEmpty()) {
          DEFAULT_AUTH_PERMISSION
        } else {
          params.permissions
        }
      }
      else -> DEFAULT_AUTH_PERMISSION
    }
    launcher.launch(permissions.map { it.value })
  }

  override fun onActivityResult(result: CallbackManager.ActivityResultParameters) {
    // results are delivered through the callback registered on LoginManager, do nothing
  }

  fun setCallback(callback: Callback<AccessToken>) {
    this.callback = callback
    LoginManager.getInstance()
      .registerCallback(callbackManager, FacebookCallbackAdapter(callback))
  }

  init {
    activity.whenDestroy {
      LoginManager.getInstance().unregisterCallback(callbackManager)
    }
  }

  companion object {
    private val DEFAULT_AUTH_PERMISSION =
      setOf(FacebookPermission.PROFILE, FacebookPermission.EMAIL, FacebookPermission.FRIENDS)
  }
}
