package com.ixtefen.sdk.android.login.model

import android.os.Parcel
import android.os.Parcelable

/**
 * What to log in with: the platform type, and in subclasses what that platform needs.
 */
open class LoginParams(val platformType: Int) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(platformType)
    }

    class Creator : Parcelable.Creator<LoginParams> {
        override fun createFromParcel(parcel: Parcel): LoginParams = LoginParams(parcel.readInt())

        override fun newArray(size: Int): Array<LoginParams?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginParams> = Creator()
    }
}

/**
 * The params as the platform's handler reads them; params travel as they are given.
 */
fun LoginParams.unwrap(): LoginParams = this
