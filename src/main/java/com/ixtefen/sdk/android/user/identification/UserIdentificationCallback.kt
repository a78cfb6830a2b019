/*
 * Callback contract for identification requests: subclasses must implement onResult, while
 * onFormShown and onFormClosed are optional hooks whose default bodies do nothing.
 */
package com.ixtefen.sdk.android.user.identification

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.user.identification.model.UserIdentificationResult

@JacocoExcludeGenerated
abstract class UserIdentificationCallback {
    abstract fun onResult(result: Result<UserIdentificationResult>)
    open fun onFormShown() {}
    open fun onFormClosed() {}
}
