/*
 * Carries an optional web title and page title for email login. The constructor passes platform
 * type 13 to WebLoginParams. The class also makes both titles Parcelable.
 */
package com.ixtefen.sdk.android.login.garena.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.web.model.WebLoginParams

/**
 * Customized parameters for Garena email login SDK
 *
 * @param pageTitle the page title displayed in Garena web authentication page
 */
@JacocoExcludeGenerated
public class EmailLoginParams @JvmOverloads constructor(
    public val webTitle: String? = null,
    override val pageTitle: String? = null
) : WebLoginParams(pageTitle, 13) {

    /**
     * Writes webTitle before pageTitle, and createFromParcel reads them in the same order, so the
     * two methods must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(webTitle)
        dest.writeString(pageTitle)
    }

    public class Creator : Parcelable.Creator<EmailLoginParams> {
        override fun createFromParcel(parcel: Parcel): EmailLoginParams =
            EmailLoginParams(webTitle = parcel.readString(), pageTitle = parcel.readString())

        override fun newArray(size: Int): Array<EmailLoginParams?> = arrayOfNulls(size)
    }

    public companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up by that name.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<EmailLoginParams> = Creator()
    }
}
