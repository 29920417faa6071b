/*
 * Holds a survey rating question's settings, decoded with kotlinx.serialization.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Fields defaulting to null are optional, so input without them still decodes; the other four are
 * required.
 */
@Serializable
data class SurveyRatingMeta(
    val type: SurveyRatingType,
    val lowerLabel: String,
    val upperLabel: String,
    val options: Int,
    val emojis: List<String>? = null,
    val validation: ValidationConfig? = null,
    val conditionalActions: List<NudgeConditionalAction>? = null,
    val defaultAction: Action? = null,
)
