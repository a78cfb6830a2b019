/*
 * Names the situations a login can run in, each with a string value. The enum is made Parcelable
 * by hand: it writes the constant name and reads it back through valueOf. The from function picks
 * the scenario for a given set of login parameters.
 */
package com.ixtefen.sdk.android.login.api

import android.os.Parcel
import android.os.Parcelable
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.login.model.LoginScenarioCarrier

enum class LoginScenario(val value: String) : Parcelable {
    NORMAL("normal"),
    APP_PLATFORM_BIND("app_platform_bind"),
    ACCOUNT_SWAP("account_swap"),
    GUEST_SWAP("guest_swap");

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    class Creator : Parcelable.Creator<LoginScenario> {

        override fun createFromParcel(parcel: Parcel): LoginScenario {
            // A null string fails at the !! operator, and a name that matches no constant makes
            // valueOf throw.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<LoginScenario?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginScenario> = Creator()

        fun from(loginParams: LoginParams): LoginScenario {
            return if (loginParams is LoginScenarioCarrier) {
                loginParams.loginScenario
            } else {
                NORMAL
            }
        }
    }
}
