/*
 * Lists backend response codes as int constants. Only six of them are in the IntDef list.
 */
package com.ixtefen.sdk.android.model

import androidx.annotation.IntDef

/**
 * Response code it defined by backend
 *
 * Most of them maybe not exhaustive
 * */
@IntDef(
    LegacyResponseCode.SUCCESS,
    LegacyResponseCode.ERROR_PARAMS,
    LegacyResponseCode.ERROR_TOKEN,
    LegacyResponseCode.ERROR_SCOPE,
    LegacyResponseCode.ERROR_NO_AUTH,
    LegacyResponseCode.ERROR_PLATFORM,
)
/**
 * RUNTIME retention keeps this annotation visible to reflection, unlike ChannelSource, which is
 * kept in source only.
 */
@Retention(AnnotationRetention.RUNTIME)
public annotation class LegacyResponseCode {
    public companion object {
        /**
         * Internal usage only
         */
        public const val DEFAULT: Int = -1000
        /**
         * DEFAULT (-1000) sits outside the IntDef list and only marks a code that was never set.
         */
        public const val SUCCESS: Int = 0
        public const val UNKNOWN: Int = 1
        public const val ERROR_PARAMS: Int = 1001
        public const val ERROR_TOKEN: Int = 1002
        public const val ERROR_SCOPE: Int = 1003
        public const val ERROR_NO_AUTH: Int = 1004
        /**
         * UNKNOWN and ERROR_INVALID_SIGNATURE are also missing from the IntDef list, so an
         * annotated value using them falls outside the declared set.
         */
        public const val ERROR_INVALID_SIGNATURE: Int = 1005
        public const val ERROR_PLATFORM: Int = 1101
    }
}
