/*
 * Passes DataDome SDK captcha callbacks on to an OnDataDomeListener, one to one. The cancel,
 * dismiss and success callbacks call the SDK base method first, while onError only forwards.
 */
package com.ixtefen.sdk.android.datadome

import co.datadome.sdk.DataDomeSDKListener

internal class DataDomeListener(
    private val onDataDomeListener: OnDataDomeListener
) : DataDomeSDKListener() {
    override fun onCaptchaCancelled() {
        super.onCaptchaCancelled()
        onDataDomeListener.onCancelled()
    }

    override fun onCaptchaDismissed() {
        super.onCaptchaDismissed()
        onDataDomeListener.onDismissed()
    }

    override fun onCaptchaSuccess() {
        super.onCaptchaSuccess()
        onDataDomeListener.onSuccess()
    }

    override fun onError(code: Int, message: String?) {
        onDataDomeListener.onError(code, message)
    }
}
