/*
 * Describes a store that supplies cookies for a URL, accepts cookies taken from a response, and
 * can be emptied.
 */
package com.ixtefen.sdk.android.http

import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.Response

internal interface CookieStorage {
    fun getCookies(url: HttpUrl): List<Cookie>

    fun saveCookies(cookies: List<Cookie>, response: Response)

    fun clearCookies()
}
