/*
 * Reports whether the device has a usable connection and which transport carries it, asking the
 * ConnectivityManager of MSDK.application on every call. On Android 6 and above it inspects the
 * NetworkCapabilities of the active network. Older versions use the active NetworkInfo instead.
 * getNetworkName builds on connectivityType, so both share the same detection.
 */
package com.ixtefen.sdk.android.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.exts.wordCase

object NetworkUtils {

    private fun getConnectivityManager(context: Context): ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Both INTERNET and VALIDATED must be present. A network that claims internet but has not
     * passed the system's validation check, such as one behind a captive portal, reports false.
     */
    fun isNetworkConnected(): Boolean {
        val connectivityManager = getConnectivityManager(MSDK.application)
        return if (BuildEnv.Version.isAndroid6orAbove()) {
            // With no active network at all, this returns false from the whole function.
            val network = connectivityManager.activeNetwork
                ?: return false

            // The return inside let exits isNetworkConnected directly. The elvis branch only
            // covers null capabilities.
            connectivityManager.getNetworkCapabilities(network)?.let { networkCapabilities ->
                return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } ?: false
        } else {
            connectivityManager.activeNetworkInfo?.isConnected == true
        }
    }

    /**
     * NONE stands both for no connection and for a connected network whose transport is not listed
     * here.
     */
    enum class ConnectivityType {
        NONE, WIFI, CELLULAR, ETHERNET, BLUETOOTH
    }

    val connectivityType: ConnectivityType
        get() {
            val connectivityManager = getConnectivityManager(MSDK.application)
            return if (BuildEnv.Version.isAndroid6orAbove()) {
                val network = connectivityManager.activeNetwork
                    ?: return ConnectivityType.NONE

                connectivityManager.getNetworkCapabilities(network)?.let { networkCapabilities ->
                    return when {
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                            ConnectivityType.WIFI
                        }
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                            ConnectivityType.CELLULAR
                        }
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                            ConnectivityType.ETHERNET
                        }
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> {
                            ConnectivityType.BLUETOOTH
                        }
                        else -> ConnectivityType.NONE
                    }
                } ?: ConnectivityType.NONE
            } else {
                // A NetworkInfo that exists but is not connected is treated the same as none,
                // giving NONE.
                connectivityManager.activeNetworkInfo?.takeIf { it.isConnected }?.let { networkInfo ->
                    when (networkInfo.type) {
                        ConnectivityManager.TYPE_WIFI -> ConnectivityType.WIFI
                        ConnectivityManager.TYPE_MOBILE -> ConnectivityType.CELLULAR
                        ConnectivityManager.TYPE_ETHERNET -> ConnectivityType.ETHERNET
                        ConnectivityManager.TYPE_BLUETOOTH -> ConnectivityType.BLUETOOTH
                        else -> ConnectivityType.NONE
                    }
                } ?: ConnectivityType.NONE
            }
        }

    /**
     * The text comes from the enum constant's name, so renaming a constant changes the string
     * callers receive.
     */
    fun getNetworkName(): String = connectivityType.name.wordCase()
}
