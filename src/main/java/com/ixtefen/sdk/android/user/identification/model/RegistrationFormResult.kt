package com.ixtefen.sdk.android.user.identification.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * The skip and identify flags come from the user verification response, not the game requirement
 * response.
 */
@JacocoExcludeGenerated
class RegistrationFormResult(
    /**
     * Game requirements received from the server.
     */
    val gameRequirement: GameRequirement,

    /**
     * Whether the user has skipped the form.
     */
    val hasUserSkipped: Boolean,

    /**
     * Whether the user has already submitted the form sometime before.
     */
    val hasUserIdentified: Boolean,

    /**
     * Whether the form was displayed to the user to fill in.
     */
    val wasFormDisplayed: Boolean,
)
