/*
 * Registers guest login as a LoginComponent through AutoService and declares platform type 4 as
 * its only platform. For any requested platform type it builds a GuestAuthHandler from the
 * activity alone and does not use the activityResultCaller.
 */
package com.ixtefen.sdk.android.login.guest

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.LoginComponent
import com.ixtefen.sdk.android.login.handler.LoginAuthHandler
import com.google.auto.service.AutoService

@AutoService(LoginComponent::class)
internal class GuestLoginComponent : LoginComponent() {
    // 4 is the guest platform type
    override val supportPlatformTypes: IntArray = intArrayOf(4)

    @JacocoExcludeGenerated
    override fun buildAuthHandler(
        platformType: Int,
        activity: Activity,
        activityResultCaller: ActivityResultCaller
    ): LoginAuthHandler {
        return GuestAuthHandler(activity)
    }
}
