/*
 * Joins a string list with a separator, giving null when the list is empty.
 */
package com.ixtefen.sdk.android.payment.api

internal fun List<String>.nullIfEmptyOrJoinToString(separator: String): String? =
    if (isEmpty()) {
        null
    } else {
        joinToString(separator)
    }
