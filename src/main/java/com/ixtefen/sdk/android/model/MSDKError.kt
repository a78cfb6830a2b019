/*
 * Defines an exception that carries an integer code, a message and a cause. The superclass gets
 * the cause through ensureMessageIsNotNull, while cause, message and the localized text read the
 * stored fields directly. Equality and hashing look only at the code.
 */
package com.ixtefen.sdk.android.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

data class MSDKError(val code: Int, internal val errorMessage: String, internal val errorCause: Throwable = Throwable("")) : Exception(errorMessage, ensureMessageIsNotNull(errorCause)) {
    override val cause: Throwable get() = errorCause

    @JacocoExcludeGenerated
    override fun getLocalizedMessage(): String {
        return "[$code] $errorMessage, ${errorCause.localizedMessage}"
    }

    override val message: String
        get() = errorMessage.ifEmpty {
            errorCause.localizedMessage ?: ""
        }

    /**
     * MSDKError(5, "a") equals MSDKError(5, "b") because messages and causes are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? MSDKError)?.let {
            code == it.code
        } ?: false
    }

    override fun hashCode(): Int {
        return code.hashCode()
    }
}

/**
 * A cause without a message is wrapped in one whose message is empty.
 */
internal fun ensureMessageIsNotNull(cause: Throwable): Throwable =
    if (cause.message != null) cause else Throwable("", cause)
