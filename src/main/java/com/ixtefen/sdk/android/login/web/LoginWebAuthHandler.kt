/*
 * Launches a web login activity for a result and forwards the parsed result to the handler's
 * callback. The launcher is registered once, when the handler is constructed, on the given
 * ActivityResultCaller. authorize then builds an intent for targetActivityClass and launches it.
 * The intent carries the login params, the config from createWebAuthConfig and two button flags.
 * Subclasses supply the config and may override the flags per platform type.
 */
package com.ixtefen.sdk.android.login.web

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.web.model.WebAuthConfigProvider
import com.ixtefen.sdk.android.login.web.ui.LoginWebAuthActivity
import com.ixtefen.sdk.android.model.PlatformType
import kotlin.reflect.KClass

abstract class LoginWebAuthHandler(
    private val activity: Activity,
    private val targetActivityClass: KClass<out Activity>,
    activityResultCaller: ActivityResultCaller,
) : LoginAuthHandler(activity), WebAuthConfigProvider {

    private val webActivityResultLauncher: ActivityResultLauncher<Intent>

    init {
        // AndroidX requires result registration before the caller reaches STARTED, so it is done
        // in init. If callback is null when the result arrives, the result is dropped.
        webActivityResultLauncher =
            activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                callback?.onResult(LoginWebAuthActivity.handleActivityResult(result))
            }
    }

    override fun authorize(loginParams: LoginParams) {
        val platformType = loginParams.platformType
        Logger.d("Start ${PlatformType.getName(platformType)} login")

        // The extra keys are plain strings, so they must match exactly what the target activity
        // reads.
        val intent = Intent(activity, targetActivityClass.java).apply {
            putExtra("EXTRA_LOGIN_PARAMS_KEY", loginParams)
            putExtra("EXTRA_AUTH_CONFIG_KEY", createWebAuthConfig(loginParams))
            putExtra("EXTRA_ENABLE_BACK_BUTTON", enableBackButton(platformType))
            putExtra("EXTRA_ENABLE_CLOSE_BUTTON", enableCloseButton(platformType))
        }
        webActivityResultLauncher.launch(intent)
    }

    /**
     * By default both buttons are disabled for every platform type; subclasses override these two
     * methods to turn them on.
     */
    protected open fun enableBackButton(platformType: Int): Boolean {
        return false
    }

    protected open fun enableCloseButton(platformType: Int): Boolean {
        return false
    }
}
