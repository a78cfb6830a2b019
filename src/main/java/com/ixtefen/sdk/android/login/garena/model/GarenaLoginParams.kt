/*
 * Holds an optional page title for Garena account login, passing platform type 1 to
 * WebLoginParams, and parcels it as a single string.
 */
package com.ixtefen.sdk.android.login.garena.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.login.web.model.WebLoginParams

/**
 * Customized parameters for Garena login SDK
 *
 * @param pageTitle the page title displayed in Garena web authentication page
 */
@JacocoExcludeGenerated
public open class GarenaLoginParams @JvmOverloads constructor(
    override val pageTitle: String? = null
) : WebLoginParams(pageTitle, 1) {

    /**
     * Only pageTitle is written, matching the single read in createFromParcel. Subclasses of this
     * open class that add fields need their own writeToParcel and Creator.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pageTitle)
    }

    public class Creator : Parcelable.Creator<GarenaLoginParams> {
        override fun createFromParcel(parcel: Parcel): GarenaLoginParams =
            GarenaLoginParams(parcel.readString())

        override fun newArray(size: Int): Array<out GarenaLoginParams?> = arrayOfNulls(size)
    }

    public companion object {
        /**
         * JvmField makes this a static field so the Parcelable mechanism can find it by name.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<GarenaLoginParams> = Creator()
    }
}
