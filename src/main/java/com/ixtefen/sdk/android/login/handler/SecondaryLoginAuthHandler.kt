package com.ixtefen.sdk.android.login.handler

import android.app.Activity
import androidx.activity.result.ActivityResultCaller
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * Handler for second-level login related actions.
 *
 * Instances of this interface are obtained through the factory [LoginHandlersFactory].
 *
 * @see [LoginAuthHandler].
 */
@JacocoExcludeGenerated
interface SecondaryLoginAuthHandler : ILoginAuthHandler {

    /**
     * Platform type used to identify current handler
     */
    val platformType: Int

    companion object {

        /**
         * Lazy sequence; handlers are built while iterating, one per platform type of each login
         * component.
         */
        fun getSupportedHandlers(
            activity: Activity,
            activityResultCaller: ActivityResultCaller
        ): Sequence<SecondaryLoginAuthHandler> {
            return LoginHandlersFactory.getSecondaryLoginAuthHandlers(activity, activityResultCaller)
        }

    }
}
