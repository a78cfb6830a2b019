package com.ixtefen.sdk.android.user.identification.model

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

/**
 * The fields match BaseGameRequirementResponse one to one. Ages of 0 and an empty order are the
 * response defaults.
 */
@JacocoExcludeGenerated
class GameRequirement(
    /**
     * Whether to trigger the native form.
     */
    val isRequired: Boolean,

    /**
     * Minimum age required by the game.
     */
    val gameMinimumAge: Int,

    /**
     * Minimum age required by the government.
     */
    val govMinimumAge: Int,

    /**
     * Whether the user can choose to skip identification.
     */
    val isSkippable: Boolean,

    /**
     * Verification methods to follow.
     *
     * List can be empty if no verification order is provided.
     */
    val verifyOrder: List<String>,
)
