package com.ixtefen.sdk.android.login.model

import com.ixtefen.sdk.android.login.api.LoginScenario

/**
 * Params of a login that is not the player's own session, such as a bind or an account swap.
 */
interface LoginScenarioCarrier {
    val loginScenario: LoginScenario
}
