/*
 * Opens URLs in a Custom Tabs browser and reports what happens to a Listener. A deep link
 * delivered back as a new intent gives success with the URI string, returning to the activity
 * without one gives a cancel, and a failed launch gives a failure. The companion-level state moves
 * from NOT_OPEN to PENDING_OPEN on launch, then to OPENED when the host activity pauses. From
 * there it goes to DEEP_LINK_TRIGGERED on a deep link, or back to NOT_OPEN on resume. setListener
 * should be called before open, and it registers these hooks only for a ComponentActivity.
 */
package com.ixtefen.sdk.android.webview

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.ComponentActivity
import androidx.annotation.IntDef
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.util.Consumer

import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.noOpDelegate
import com.ixtefen.sdk.android.exts.whenDestroy
import com.ixtefen.sdk.android.lifecycle.ActivityLifecycleCompat
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.model.PlatformError
import com.ixtefen.sdk.android.utils.PackageManagerUtils

/**
 * Custom Tabs manager
 */
@JacocoExcludeGenerated
internal class CustomTabsManager(private val activity: Activity) {

    companion object {
        private const val STATE_PENDING_OPEN = 0
        private const val STATE_OPENED = 1
        private const val STATE_NOT_OPEN = 2
        private const val STATE_DEEP_LINK_TRIGGERED = 3

        /**
         * Because it lives in the companion object, this state is shared by every
         * CustomTabsManager instance and outlives any single activity.
         */
        @CustomTabsState
        private var state: Int = STATE_NOT_OPEN

        fun isSupport(context: Context): Boolean {
            return getCustomTabsPackage(context) != null
        }

        private fun getCustomTabsPackage(context: Context): String? {
            // The Custom Tabs library is asked for a provider first. If it finds none, the browser
            // scan below is used.
            return CustomTabsClient.getPackageName(context, null)
                ?: getCustomTabsPackageFallback(context)
        }

        // Finds the first browser package that also provides a Custom Tabs service
        private fun getCustomTabsPackageFallback(context: Context): String? {
            // Any exception during the scan yields null, which callers treat as unsupported.
            return try {
                val pm = context.packageManager
                val activityIntent = Intent()
                    .setAction(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .setData(Uri.fromParts("http", "", null))
                val resolvedActivityList =
                    PackageManagerUtils.queryIntentActivities(activityIntent, 0)
                // find keeps the first browser in the order the query returns them. It yields null
                // when none of them exposes the service.
                val packageNames = resolvedActivityList.find {
                    val serviceIntent = Intent()
                    serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                    serviceIntent.setPackage(it.activityInfo.packageName)
                    pm.resolveService(serviceIntent, 0) != null
                }
                packageNames?.activityInfo?.packageName
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * @exclude
     */
    @Retention(AnnotationRetention.SOURCE)
    @Target(
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE,
        AnnotationTarget.PROPERTY
    )
    @IntDef(STATE_PENDING_OPEN, STATE_OPENED, STATE_NOT_OPEN, STATE_DEEP_LINK_TRIGGERED)
    private annotation class CustomTabsState

    private var listener: Listener? = null

    // Deep link and activity lifecycle listeners are registered to listen to custom tabs result.
    // If no listener is set, deep link can not be triggered.
    // Resuming the activity while custom tabs is still open is treated as a cancel; the deep link
    // triggered state keeps onActivityResumed() from overriding a deep link result.

    private fun buildOnNewIntentListener(): Consumer<Intent> = Consumer<Intent> { intent ->
        if (state != STATE_OPENED) return@Consumer

        // Intents that arrive while the state is not OPENED are dropped by the guard above. This
        // covers intents before the pause and a second intent after a deep link.
        val action = intent.action
        val data = intent.data

        // Other intents leave the state OPENED, so the next resume still reports a cancel.
        if (Intent.ACTION_VIEW == action && data != null) {
            // The state is set before the callback so that the onActivityResumed that follows sees
            // DEEP_LINK_TRIGGERED and does not report a cancel.
            state = STATE_DEEP_LINK_TRIGGERED
            listener?.onResult(Result.Success(data.toString()))
        }
    }

    /**
     * Sharing, bookmarks, downloads and background interaction are turned off.
     */
    private fun getSimpleStyleIntentBuilder(): CustomTabsIntent.Builder = CustomTabsIntent.Builder()
        .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
        .setBookmarksButtonEnabled(false)
        .setDownloadButtonEnabled(false)
        .setBackgroundInteractionEnabled(false)

    private fun setActivityLifecycleListener(activity: ComponentActivity) {
        // Callbacks that are not overridden here are delegated to a no-op proxy
        ActivityLifecycleCompat.observeActivityLifecycle(
            activity,
            object : Application.ActivityLifecycleCallbacks by noOpDelegate<Application.ActivityLifecycleCallbacks>() {
                // A pause right after a successful launch marks the tab as in front. Only
                // PENDING_OPEN advances, so unrelated pauses are ignored.
                override fun onActivityPaused(activity: Activity) {
                    if (state == STATE_PENDING_OPEN) {
                        state = STATE_OPENED
                    }
                }

                override fun onActivityResumed(activity: Activity) {
                    // If deep link is triggered, onActivityResumed will also be invoked. In this
                    // case, do nothing
                    if (state == STATE_OPENED) {
                        listener?.onCanceled()
                        // The reset means later resumes do nothing until the next open.
                        state = STATE_NOT_OPEN
                    }
                }
            })
    }

    private fun setDeepLinkListener(activity: ComponentActivity) {
        val listener = buildOnNewIntentListener()
        activity.addOnNewIntentListener(listener)
        // The consumer is removed on destroy so the activity no longer holds it afterwards.
        activity.whenDestroy {
            activity.removeOnNewIntentListener(listener)
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
        // For other activity types no hooks are added, so only launch failures reach the listener,
        // and the state stays PENDING_OPEN after a successful launch.
        if (activity is ComponentActivity) {
            // Repeated calls add more hooks. Each hook checks and updates the shared state before
            // reporting, so one result is reported once.
            setDeepLinkListener(activity)
            setActivityLifecycleListener(activity)
        }
    }

    /**
     * Open custom tabs with default builder
     */
    fun open(url: String, builder: CustomTabsIntent.Builder? = getSimpleStyleIntentBuilder()) {
        // A null builder passes null through, and the other open then falls back to a default
        // CustomTabsIntent.
        when (val result = open(url, builder?.build())) {
            is Result.Success -> {
                state = STATE_PENDING_OPEN
            }
            is Result.Failure -> {
                state = STATE_NOT_OPEN
                // A failure is reported at once, because no pause or deep link will follow.
                listener?.onResult(result)
            }
        }
    }

    /**
     * This overload only launches and returns the outcome. It changes neither state nor listener.
     */
    fun open(url: String, customTabsIntent: CustomTabsIntent?): Result<String> {
        try {
            val customTabsPackage = getCustomTabsPackage(activity)
                ?: return Result.Failure(CommonError.UNSUPPORTED_OPERATION)
            val intent = customTabsIntent ?: CustomTabsIntent.Builder().build()
            // Pinning the package sends the intent to the provider found above.
            intent.intent.setPackage(customTabsPackage)
            intent.launchUrl(activity, Uri.parse(url))
            return Result.SUCCESS
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException is converted to a result. Other exceptions propagate
            // to the caller.
            return Result.Failure(PlatformError.CANNOT_START_ACTIVITY)
        }
    }

    interface Listener : Callback<String> {
        /**
         * Called when the activity resumes while custom tabs is open and no deep link was triggered
         */
        fun onCanceled() {}
    }
}
