/*
 * Login params for a bind, carrying a scenario that other code can read through
 * LoginScenarioCarrier; they can be sent in a Parcel and rebuilt.
 */
package com.ixtefen.sdk.android.login.model

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.login.api.LoginScenario

/**
 * A login on [platformType] that gets a token for binding, kept apart from the player's session.
 */
class LoginBindParams(
    platformType: Int,
    override val loginScenario: LoginScenario,
) : LoginParams(platformType), LoginScenarioCarrier {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the base class's platform int, so the Creator reads the int first and then
        // this enum name.
        dest.writeString(loginScenario.name)
    }

    class Creator : Parcelable.Creator<LoginBindParams> {
        override fun createFromParcel(parcel: Parcel): LoginBindParams =
            LoginBindParams(parcel.readInt(), LoginScenario.valueOf(parcel.readString()!!))

        override fun newArray(size: Int): Array<LoginBindParams?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginBindParams> = Creator()
    }
}
