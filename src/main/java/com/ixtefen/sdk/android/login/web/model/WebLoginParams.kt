package com.ixtefen.sdk.android.login.web.model

import com.ixtefen.sdk.android.login.model.LoginParams

/**
 * Params of a login in the SDK's web page, titled [pageTitle].
 */
abstract class WebLoginParams(
    open val pageTitle: String?,
    platformType: Int,
) : LoginParams(platformType)
