package com.ixtefen.sdk.android.log

/**
 * Where [ExceptionReporter] sends errors.
 */
interface ExceptionReportHandler {
    fun e(e: Throwable)
}
