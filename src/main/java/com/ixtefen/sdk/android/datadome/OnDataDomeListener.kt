package com.ixtefen.sdk.android.datadome

/**
 * OnDataDomeListener.
 */
interface OnDataDomeListener {
    /**
     * Is triggered on User tapped on Close button.
     */
    fun onCancelled() {}

    /**
     * Is triggered after User tapped on either cancelled or solve button, fired both success / failed.
     */
    fun onDismissed() {}

    /**
     * Is triggered on DataDome captcha solve successfully.
     */
    fun onSuccess() {}

    /**
     * Is triggered if failed to load DataDome Verification web page.
     */
    fun onError(code: Int, message: String?) {}
}
