package com.ixtefen.sdk.android.http

import com.ixtefen.sdk.android.exts.bodyToString
import com.ixtefen.sdk.android.utils.MetaDataProvider
import com.ixtefen.sdk.android.utils.SecurityUtils
import okhttp3.Request

/**
 * signature provider based on application key and request body content
 *
 * @suppress
 */
internal class BodySignatureProvider : SignatureProvider {

    override fun getSignature(request: Request): String {
        // This signs the exact body text, so the body must not change after this runs.
        return SecurityUtils.hmacSha256Digest(MetaDataProvider.appKey, request.bodyToString())
    }

}
