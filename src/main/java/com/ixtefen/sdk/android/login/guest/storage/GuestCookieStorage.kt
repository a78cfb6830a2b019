package com.ixtefen.sdk.android.login.guest.storage

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.bodyToReader
import com.ixtefen.sdk.android.exts.isJson
import com.ixtefen.sdk.android.http.CookieStorage
import com.ixtefen.sdk.android.http.SecurityApiRegistry
import com.ixtefen.sdk.android.login.storage.LoginSharedPref
import com.google.gson.stream.JsonReader
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.Response

internal class GuestCookieStorage : CookieStorage {

    companion object {
        private const val GUEST_COOKIE_KEY = "KEY_MSDK_TOKEN_SESSION"
    }

    private val _storage = LoginSharedPref.build()
    private val storage get() = _storage

    /**
     * Reads the top-level "platform" field of a JSON body. It yields 0 for a non-JSON body, a
     * missing field or any parse failure.
     */
    @JacocoExcludeGenerated
    private fun getPlatform(response: Response): Int = response.body
        ?.contentType()
        ?.takeIf { it.isJson() }
        ?.let { response.bodyToReader() }
        ?.let { reader ->
            runCatching {
                JsonReader(reader).use { jsonReader ->
                    jsonReader.beginObject()
                    var platform: Int? = null
                    while (jsonReader.hasNext()) {
                        // Only the first "platform" name counts. Other values, including nested
                        // objects, are skipped whole.
                        if (jsonReader.nextName() == "platform") {
                            platform = jsonReader.nextInt()
                            break
                        } else {
                            jsonReader.skipValue()
                        }
                    }
                    platform
                }
            }.getOrNull()
        } ?: 0

    override fun clearCookies() {
        storage.write(GUEST_COOKIE_KEY, "")
    }

    override fun getCookies(
        url: HttpUrl,
    ): List<Cookie> {
        val apiSet = SecurityApiRegistry.apiSet()
        // A null or empty registry means no cookies are sent to any URL.
        if (apiSet.isNullOrEmpty()) return emptyList()

        // Matching is by substring of the full URL, so query text can also match.
        val isAllowed = apiSet.orEmpty().any { api -> url.toString().contains(api) }
        if (!isAllowed) return emptyList()

        // Cookies are stored one per line. Lines that Cookie.parse rejects, such as the blank
        // value left by clearCookies or a cookie of another host, are dropped.
        return storage.read(GUEST_COOKIE_KEY).split("\n").mapNotNull { Cookie.parse(url, it) }
    }

    override fun saveCookies(cookies: List<Cookie>, response: Response) {
        // Cookies are kept only when platform is 4. Other responses leave the stored cookies
        // unchanged. A host-only cookie keeps its host as its domain, so Cookie.parse in
        // getCookies rejects it for any other host.
        if (getPlatform(response) == 4) {
            storage.write(
                GUEST_COOKIE_KEY,
                cookies.joinToString(separator = "\n") { if (it.hostOnly) "$it; domain=${it.domain}" else it.toString() })
        }
    }
}
