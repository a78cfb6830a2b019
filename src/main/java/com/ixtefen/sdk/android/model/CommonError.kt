/*
 * Defines the shared MSDKError values, each pairing a numeric code with a default message. The
 * transform helper in DataResponseKt falls back to SERVER_ERROR when a response carries no data.
 */
package com.ixtefen.sdk.android.model

/** Common MSDK errors */
public object CommonError {
    @JvmField
    public val UNKNOWN_ERROR: MSDKError = MSDKError(-1, "Unknown error occurred")

    @JvmField
    public val APP_NOT_INSTALLED: MSDKError = MSDKError(1000, "The application is not installed")

    /**
     * Codes 1001 to 1005 here share numbers with LegacyResponseCode but mean different things. For
     * example, 1001 is an unsupported operation here but bad parameters there, so the two sets
     * must not be compared by number.
     */
    @JvmField
    public val UNSUPPORTED_OPERATION: MSDKError = MSDKError(1001, "Unsupported operation")

    @JvmField
    public val USER_CANCELLED: MSDKError = MSDKError(1002, "The user canceled the request")

    @JvmField
    public val USER_DENIED_REQUEST: MSDKError = MSDKError(1003, "The user denied the request")

    @JvmField
    public val NETWORK_EXCEPTION: MSDKError = MSDKError(1004, "Network error")

    @JvmField
    public val SERVER_ERROR: MSDKError = MSDKError(1005, "Server error")

    @JvmField
    public val INVALID_PARAMETERS: MSDKError = MSDKError(1006, "The parameter is invalid")

    @JvmField
    public val MD5_ERROR: MSDKError = MSDKError(1007, "MD5 encrypt error")

    @JvmField
    public val FILE_NOT_FOUND: MSDKError = MSDKError(1008, "The file is not found")

    @JvmField
    public val JAVASCRIPT_ERROR: MSDKError = MSDKError(1009, "Javascript execution error")

    @JvmField
    public val REQUEST_EXCEEDS_LIMIT: MSDKError = MSDKError(1010, "Request exceeds limit")

    @JvmField
    public val NO_AUTH_TO_REQUEST: MSDKError = MSDKError(1011, "Not authorized to request")

    @JvmField
    public val INVALID_SIGNATURE: MSDKError = MSDKError(1012, "Invalid signature")
}
