/*
 * Describes a web login page, builds its address and tells the login's redirect apart from other
 * URLs. It is sent in a Parcel field by field: the map goes as its size, then a key and a value
 * string for each entry, and the Creator reads them back in that same order.
 */
package com.ixtefen.sdk.android.login.web.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.login.model.LoginParams

/**
 * A web login page at [baseUrl] with its [params], which sends the player back to [redirectUrl].
 */
class WebAuthConfig(
    val baseUrl: String,
    val redirectUrl: String,
    val params: Map<String, String>,
) : Parcelable {

    /**
     * The page's address with the params, the redirect URL and the login's platform.
     */
    fun buildAuthUrl(loginParams: LoginParams): String = Uri.parse(baseUrl).buildUpon().apply {
        // Caller params go first, and the fixed values below are appended after them, so a params
        // entry named redirect_uri or response_type ends up beside the fixed one.
        params.forEach { (key, value) -> appendQueryParameter(key, value) }
        appendQueryParameter("redirect_uri", redirectUrl)
        appendQueryParameter("response_type", "code")
        // A platform entry in params takes its place; otherwise the login's platform type is
        // added, so platformType 3 gives platform=3.
        if ("platform" !in params) appendQueryParameter("platform", loginParams.platformType.toString())
    }.toString()

    /**
     * A plain prefix test: a URL that begins with redirectUrl counts even with a longer path or a
     * query.
     */
    fun isValidRedirectUri(url: String): Boolean = url.startsWith(redirectUrl)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(baseUrl)
        dest.writeString(redirectUrl)
        // The count goes first so createFromParcel knows how many pairs to read.
        dest.writeInt(params.size)
        params.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
    }

    class Creator : Parcelable.Creator<WebAuthConfig> {
        /**
         * Null strings become empty; each pair is read as a key and then a value, and toMap keeps
         * the last value for a repeated key.
         */
        override fun createFromParcel(parcel: Parcel): WebAuthConfig = WebAuthConfig(
            parcel.readString().orEmpty(),
            parcel.readString().orEmpty(),
            List(parcel.readInt()) { parcel.readString().orEmpty() to parcel.readString().orEmpty() }.toMap(),
        )

        override fun newArray(size: Int): Array<WebAuthConfig?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebAuthConfig> = Creator()
    }
}
