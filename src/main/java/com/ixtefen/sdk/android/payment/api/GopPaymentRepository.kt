package com.ixtefen.sdk.android.payment.api

/**
 * The return inside ifEmpty exits the function, so an empty list gives null; ["a", "b"] with ","
 * gives "a,b".
 */
private fun List<String>.nullIfEmptyOrJoinToString(separator: String): String? {
    return this.ifEmpty {
        return null
    }.joinToString(separator)
}
