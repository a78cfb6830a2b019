/*
 * Facebook login plug-in that AutoService registers as a LoginComponent provider, so ServiceLoader
 * can discover it. It claims platform type 3 and builds the Facebook auth, token-owner, un-auth
 * and token-refresh handlers; each builder ignores the platformType it is given. Facebook SDK
 * settings are applied in two places: initializePlatform routes the SDK's background work to the
 * shared MSDK pool, and match applies the configured graph API version and debug flag.
 */
package com.ixtefen.sdk.android.login.facebook

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultCaller
import com.facebook.FacebookSdk
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKThreadPools
import com.ixtefen.sdk.android.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.handler.LoginTokenOwner
import com.ixtefen.sdk.android.login.handler.LoginTokenRefresher
import com.ixtefen.sdk.android.login.handler.LoginUnAuthHandler
import com.google.auto.service.AutoService

@AutoService(LoginComponent::class)
class FacebookLoginComponent : LoginComponent() {

  override val supportPlatformTypes: IntArray = intArrayOf(3)

  override fun buildAuthHandler(
    platformType: Int,
    activity: Activity,
    activityResultCaller: ActivityResultCaller
  ): LoginAuthHandler {
    return FacebookAuthHandler(activity, activityResultCaller)
  }

  override fun buildTokenOwner(platformType: Int, activity: Activity): LoginTokenOwner {
    return FacebookTokenOwner()
  }

  override fun buildUnAuthHandler(platformType: Int, activity: Activity): LoginUnAuthHandler {
    return FacebookUnAuthHandler()
  }

  override fun buildTokenRefresher(platformType: Int, activity: Activity): LoginTokenRefresher {
    return FacebookTokenRefresher(
      coroutineScope = activity.lifecycleScope
    )
  }

  override fun initializePlatform(context: Context) {
    FacebookSdk.setExecutor(MSDKThreadPools.default)
  }

  override fun match(platformType: Int): Boolean {
    val match = super.match(platformType)
    // These settings are reapplied on every accepted match, so later changes to MSDK.configs take
    // effect at the next match.
    if (match) {
      FacebookSdk.setGraphApiVersion(MSDK.configs.facebookGraphApiVersion)
      FacebookSdk.setIsDebugEnabled(MSDK.configs.enableDebug)
    }
    return match
  }
}
