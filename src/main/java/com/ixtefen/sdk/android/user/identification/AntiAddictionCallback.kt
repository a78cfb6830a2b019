/*
 * Callback contract for anti-addiction queries: onResult must be implemented, while
 * onTimeLimitReached does nothing unless overridden.
 */
package com.ixtefen.sdk.android.user.identification

import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.user.identification.model.AntiAddictionInfo

@JacocoExcludeGenerated
abstract class AntiAddictionCallback {
    abstract fun onResult(result: Result<AntiAddictionInfo>)
    open fun onTimeLimitReached() {}
}
