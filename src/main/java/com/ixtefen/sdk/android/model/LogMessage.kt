package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import kotlin.text.Regex

data class LogMessage(
    private val rawMessage: String,
    val severity: Severity = Severity.INFO,
    val lineNumber: Int = -1,
    val sourceId: String = "",
) {
    @JacocoExcludeGenerated
    enum class Severity(val value: String) {
        INFO("INFO"),
        DEBUG("DEBUG"),
        ERROR("ERROR"),
        WARNING("WARNING");
    }

    /**
     * Recomputed on every read. With hideSensitiveLog on, "access_token=abc123&x=1" becomes
     * "access_token=******&x=1", and standalone 64-hex runs are then masked.
     */
    val message: String
        get() = when (MSDK.configs.hideSensitiveLog) {
            true -> {
                // An unquoted value may contain inner dots, so "token=abc.def" becomes
                // "token=******".
                KV_TOKEN_REGEX.replace(rawMessage) { "${it.groupValues[1]}=$PLACEHOLDER" }
                    .replace(HEX64_REGEX, PLACEHOLDER)
            }

            else -> rawMessage
        }

    companion object {
        private const val PLACEHOLDER = "******"

        // Group 1 = KW-Name, Wert = alles bis zum ersten Trennzeichen/Quote/Leerzeichen.
        private val KV_TOKEN_REGEX = Regex(
            """(?i)(token|client_secret|app_key|access_token|code|token_session)=(?:"[^"]*"|'[^']*'|[^\s&",.)\]}']+(?:\.[^\s&",.)\]}']+)*)(?=\s|&|[,.)\]}'"]|$)"""
        )

        // Standalone 64-digit hex strings, not part of a longer hex run.
        private val HEX64_REGEX = Regex("""(?<![0-9a-fA-F])[0-9a-fA-F]{64}(?![0-9a-fA-F])""")
    }
}
