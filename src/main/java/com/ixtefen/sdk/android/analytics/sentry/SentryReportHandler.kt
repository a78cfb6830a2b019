/*
 * Forwards each exception passed to e() to Sentry, except in debuggable builds, where it is
 * dropped.
 */
package com.ixtefen.sdk.android.analytics.sentry

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.log.ExceptionReportHandler
import io.sentry.Sentry

class SentryReportHandler : ExceptionReportHandler {
    override fun e(e: Throwable) {
        if (!BuildEnv.isDebuggable()) {
            Sentry.captureException(e)
        }
    }
}
