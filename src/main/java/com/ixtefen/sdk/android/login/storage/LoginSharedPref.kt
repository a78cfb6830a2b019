/*
 * Keeps one login scenario's token and other string values in a SharedPrefStorage named for that
 * scenario, so each scenario has its own store. Instances come only from build, either by scenario
 * (NORMAL by default) or from login params mapped to a scenario. The token is stored as Gson JSON
 * under one fixed key, and getToken parses it back into an AuthToken.
 */
package com.ixtefen.sdk.android.login.storage

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.fromJsonOrNull
import com.ixtefen.sdk.android.exts.getStorageNamePrefix
import com.ixtefen.sdk.android.exts.toJsonOrEmpty
import com.ixtefen.sdk.android.gson.GsonFactory
import com.ixtefen.sdk.android.login.api.LoginScenario
import com.ixtefen.sdk.android.login.model.AuthToken
import com.ixtefen.sdk.android.login.model.LoginParams
import com.ixtefen.sdk.android.storage.SharedPrefStorage

/**
 * The encrypted store of one login scenario: its token and the values kept with it.
 */
internal class LoginSharedPref private constructor(scenario: LoginScenario) {

    /**
     * The name is the SDK's storage prefix, then ".login_", then the scenario's value.
     */
    private val storage = SharedPrefStorage("${MSDK.getStorageNamePrefix()}.login_${scenario.value}")

    fun getToken(): AuthToken? = GsonFactory.gson.fromJsonOrNull<AuthToken>(storage.read(TOKEN_KEY))

    fun saveToken(token: AuthToken?) {
        // Saving null deletes the key rather than writing an empty value.
        if (token == null) storage.delete(TOKEN_KEY) else write(TOKEN_KEY, GsonFactory.gson.toJsonOrEmpty(token))
    }

    fun read(key: String): String = storage.read(key)

    fun write(key: String, value: String) {
        storage.write(mapOf(key to value))
    }

    companion object {
        private const val TOKEN_KEY = "token"

        fun build(scenario: LoginScenario = LoginScenario.NORMAL) = LoginSharedPref(scenario)

        fun build(scenario: LoginParams) = LoginSharedPref(LoginScenario.from(scenario))
    }
}
