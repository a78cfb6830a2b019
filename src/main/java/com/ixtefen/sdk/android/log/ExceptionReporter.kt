/*
 * Relays throwables to the most recently registered ExceptionReportHandler; until one is
 * registered, e drops them.
 */
package com.ixtefen.sdk.android.log

object ExceptionReporter {

    private var reportHandler: ExceptionReportHandler? = null

    fun setReportHandler(handler: ExceptionReportHandler) {
        reportHandler = handler
    }

    @JvmStatic
    fun e(e: Throwable) {
        reportHandler?.e(e)
    }
}
