/*
 * Receives the bound accounts with a list of platform type numbers, or the query's error.
 */
package com.ixtefen.sdk.android.bind.listener

import com.ixtefen.sdk.android.bind.model.BoundedAccount
import com.ixtefen.sdk.android.model.MSDKError

interface OnBindPlatformInfoListener {
    fun onSuccess(boundedAccounts: List<BoundedAccount>, availablePlatforms: List<Int>)

    fun onFailure(error: MSDKError)
}
