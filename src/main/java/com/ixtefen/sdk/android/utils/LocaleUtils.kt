/*
 * Converts between Locale objects and language strings. The current locale comes from the app
 * configuration on Android 13 and above, and from the JVM default otherwise.
 */
package com.ixtefen.sdk.android.utils

import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import java.util.Locale

object LocaleUtils {

    private const val LANGUAGE_CODE_INDONESIAN_OLD = "in"
    private const val LANGUAGE_CODE_INDONESIAN_NEW = "id"

    fun convertToString(locale: Locale): String {
        val localeId = locale.toString()
        // Java reports Indonesian with the legacy code "in", so "in_ID" becomes "id_ID".
        return if (locale.language.equals(LANGUAGE_CODE_INDONESIAN_OLD, ignoreCase = true)) {
            localeId.replace(LANGUAGE_CODE_INDONESIAN_OLD, LANGUAGE_CODE_INDONESIAN_NEW, true)
        } else {
            localeId
        }
    }

    fun getLocale(): Locale {
        val locale = if (BuildEnv.Version.isAndroid13orAbove()) {
            MSDK.application.resources.configuration.locales.get(0)
                ?: Locale.getDefault()
        } else {
            Locale.getDefault()
        }
        // Rebuilds the locale from language and country only, dropping script and variant.
        return Locale(locale.language, locale.country)
    }

    fun parseLocale(input: String): Locale {
        if (input.isBlank()) return getLocale()
        // Underscores become hyphens, so "en_US" parses as the tag "en-US". If parsing gives no
        // language, the string is split by hand, and more than three parts falls back to
        // getLocale.
        val normalized = input.replace('_', '-')
        val tag = Locale.forLanguageTag(normalized)
        if (tag.language.isNotEmpty()) return tag
        val parts = normalized.split('-')
        return when (parts.size) {
            1 -> Locale(parts[0].lowercase(Locale.ROOT))
            2 -> Locale(parts[0].lowercase(Locale.ROOT), parts[1].uppercase(Locale.ROOT))
            3 -> Locale(
                parts[0].lowercase(Locale.ROOT),
                parts[1].uppercase(Locale.ROOT),
                parts[2]
            )

            else -> getLocale()
        }
    }
}
