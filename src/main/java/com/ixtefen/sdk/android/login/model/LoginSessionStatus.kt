/*
 * The states a LoginSession's status takes, including two error states.
 */
package com.ixtefen.sdk.android.login.model

enum class LoginSessionStatus {
    CREATED,
    OPENING,
    TOKEN_AVAILABLE,
    CLOSED,
    CLOSED_WITH_ERROR,
    INSPECTION_WITH_ERROR,
}
