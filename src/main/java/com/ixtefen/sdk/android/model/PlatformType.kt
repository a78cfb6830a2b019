/*
 * Declares a source-only marker annotation for Int values that hold login platform codes, and
 * keeps those codes as constants in its companion. A private enum pairs each constant with a name,
 * and lookups scan that enum. getName turns a code into its name, and toSequence yields code/name
 * pairs in enum order, which getAllLoginPlatforms then filters.
 */
package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import java.util.AbstractMap
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * With SOURCE retention the annotation is dropped at compile time, so it only marks intent on Int
 * functions, parameters and locals without any runtime check.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.LOCAL_VARIABLE
)
annotation class PlatformType {
    companion object {
        const val UNKNOWN = 0
        const val GARENA = 1
        const val FACEBOOK = 3
        const val GUEST = 4
        const val VK = 5
        const val LINE = 6
        const val HUAWEI = 7
        const val GOOGLE = 8
        const val APPLE = 10
        const val TWITTER = 11
        const val EMAIL = 13
        const val GOOGLE_PLAY_GAMES = 14
        const val TIKTOK = 15
        const val YOUTUBE = 16
        const val USERNAME_PASSWORD = 17
        const val SYSTEM = -1
        const val WHATSAPP = -3
        const val TELEGRAM = -4
        const val INSTAGRAM = -5
        const val TAPTAP = 31
        const val HAO_YOU_KUAI_BAO = 33
        const val MOBILE_NUMBER = 21
        const val HUAWEI_CN = 23


        /**
         * Scans the enum for a matching value and returns its name; null or an unmatched code
         * yields an empty string, and 17 yields USERNAME_PWD.
         */
        @JacocoExcludeGenerated
        fun getName(
            @PlatformType platformType: Int?
        ): String {
            return PlatformName.entries.find {
                it.value == platformType
            }?.name.orEmpty()
        }

        @JacocoExcludeGenerated
        fun toSequence(): Sequence<Map.Entry<Int, String>> {
            return PlatformName.entries
                .asSequence()
                .map {
                    AbstractMap.SimpleEntry<Int, String>(it.value, it.name)
                }
        }

        /**
         * Keeps positive codes other than YOUTUBE and TIKTOK, so 0 and negative codes such as -3
         * drop out while 1 stays.
         */
        fun getAllLoginPlatforms(): Sequence<Map.Entry<Int, String>> {
            return toSequence()
                .filter {
                    it.key > 0
                            && it.key != YOUTUBE
                            && it.key != TIKTOK
                }
        }

        /**
         * Declaration order, with APPLE after INSTAGRAM, sets the order of toSequence rather than
         * numeric order.
         */
        private enum class PlatformName(
            val value: Int,
        ) {
            UNKNOWN(PlatformType.UNKNOWN),
            GARENA(PlatformType.GARENA),
            FACEBOOK(PlatformType.FACEBOOK),
            GUEST(PlatformType.GUEST),
            VK(PlatformType.VK),
            LINE(PlatformType.LINE),
            HUAWEI(PlatformType.HUAWEI),
            GOOGLE(PlatformType.GOOGLE),
            TWITTER(PlatformType.TWITTER),
            EMAIL(PlatformType.EMAIL),
            GOOGLE_PLAY_GAMES(PlatformType.GOOGLE_PLAY_GAMES),
            TIKTOK(PlatformType.TIKTOK),
            YOUTUBE(PlatformType.YOUTUBE),
            USERNAME_PWD(PlatformType.USERNAME_PASSWORD),
            SYSTEM(PlatformType.SYSTEM),
            WHATSAPP(PlatformType.WHATSAPP),
            TELEGRAM(PlatformType.TELEGRAM),
            INSTAGRAM(PlatformType.INSTAGRAM),
            APPLE(PlatformType.APPLE),
            TAPTAP(PlatformType.TAPTAP),
            HAO_YOU_KUAI_BAO(PlatformType.HAO_YOU_KUAI_BAO),
            MOBILE_NUMBER(PlatformType.MOBILE_NUMBER),
            HUAWEI_CN(PlatformType.HUAWEI_CN)
        }
    }
}
