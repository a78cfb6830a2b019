/*
 * Signs a request with hmacSha256Digest, keyed by the application key, over the request parameters
 * in sorted string form.
 */
package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.parametersToSortedString
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.SecurityUtils
import okhttp3.Request

/**
 * signature provider for form url encoded
 *
 * @suppress
 */
internal class FormUrlEncodedSignatureProvider : SignatureProvider{

    override fun getSignature(request: Request): String {
        return SecurityUtils.hmacSha256Digest(MetaDataProvider.appKey, request.parametersToSortedString())
    }

}
