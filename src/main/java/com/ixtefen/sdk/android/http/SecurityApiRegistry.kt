/*
 * Collects API strings into one shared, duplicate-free set that callers add to and read.
 */
package com.ixtefen.sdk.android.http

/**
 * Registry for security required APIs.
 */
object SecurityApiRegistry {

    private val securityApis = mutableSetOf<String>()

    fun apiSet(): Set<String> {
        // Returns the live set, so later registrations show through it.
        return securityApis
    }

    fun register(list: List<String>): SecurityApiRegistry {
        securityApis.addAll(list)
        return this
    }
}
