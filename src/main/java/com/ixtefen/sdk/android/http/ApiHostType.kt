package com.ixtefen.sdk.android.http

/**
 * MSDK API host type for determine the http client and host
 *
 * @suppress
 */
enum class ApiHostType {
    /**
     * These are keys for ApiHostManager; an unset type falls back to CommonApiHost.
     */
    COMMON,
    OAUTH,
    MSHOP,
    GOP_LOGGING,
    PUSH
}
