package com.ixtefen.sdk.android.http

import okhttp3.Request

/**
 * Interface for generating request signatures.
 *
 * Implementations provide logic to calculate a signature string based on request details.
 */
fun interface SignatureProvider {

    /**
     * Calculates a signature string for the given [Request].
     *
     * @param request The HTTP request to be signed.
     * @return A non-null signature string.
     */
    fun getSignature(request: Request): String

}
