/*
 * Carries the requested Facebook permissions through a Parcel by writing each enum's name to a
 * string list and reading it back with valueOf.
 */
package com.ixtefen.sdk.android.login.facebook.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.login.model.LoginParams

/**
 * A Facebook login asking for [permissions]; none means the SDK's default ones.
 */
internal class FacebookLoginParams(val permissions: Set<FacebookPermission>) : LoginParams(3) {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(permissions.map { it.name })
    }

    class Creator : Parcelable.Creator<FacebookLoginParams> {
        /**
         * A null list reads as empty, duplicates merge in the set, and a name that matches no
         * FacebookPermission makes valueOf throw IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel): FacebookLoginParams =
            FacebookLoginParams(parcel.createStringArrayList().orEmpty().map { FacebookPermission.valueOf(it) }.toSet())

        override fun newArray(size: Int): Array<FacebookLoginParams?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FacebookLoginParams> = Creator()
    }
}
