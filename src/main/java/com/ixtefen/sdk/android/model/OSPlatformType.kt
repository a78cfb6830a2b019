/*
 * Holds integer codes for client operating systems, 0 meaning unknown.
 */
package com.ixtefen.sdk.android.model

object OSPlatformType {
    const val IOS = 1
    const val ANDROID = 2
    const val PC = 3
    const val UNKNOWN = 0
}
