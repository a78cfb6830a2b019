package com.ixtefen.sdk.android.model

import androidx.annotation.IntDef

/** The source of obtaining channel */
@IntDef(
    ChannelSource.GOOGLE,
    ChannelSource.APPLE,
    ChannelSource.SAMSUNG,
    ChannelSource.HUAWEI,
    ChannelSource.CN_ANDROID,
    ChannelSource.CN_TAPTAP,
    ChannelSource.CN_HUAWEI,
    ChannelSource.CN_HYKB,
)
/**
 * SOURCE retention means only lint checks these values, and any Int passes at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
public annotation class ChannelSource {
    /**
     * Codes are neither contiguous nor ordered by declaration (GOOGLE is 2, APPLE is 1), so
     * compare against these constants rather than ranges.
     */
    public companion object {
        /** Google Play */
        public const val GOOGLE: Int = 2

        /** Apple Store */
        public const val APPLE: Int = 1

        /** Samsung Galaxy Store */
        public const val SAMSUNG: Int = 2001

        /** Huawei AppGallery */
        public const val HUAWEI: Int = 2002

        /** Chinese Android App Stores */
        public const val CN_ANDROID: Int = 3001

        /** CN key obtained from TapTap SDK */
        public const val CN_TAPTAP: Int = 3101

        /** CN key obtained from Huawei SDK */
        public const val CN_HUAWEI: Int = 3003

        /** CN key obtained from HYKB (好游快爆) App Channel */
        public const val CN_HYKB: Int = 3103
    }
}
