/*
 * Holds the serializable settings for a list-style survey question: its option strings, list and
 * display types, and optional validation and actions.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * When decoding, only options, listType and displayType are required; missing fields take their
 * defaults.
 */
@Serializable
data class SurveyListMeta(
    val options: List<String>,
    val listType: String,
    val displayType: String,
    val isOrderRandom: Boolean = false,
    val otherOption: SurveyListOther? = null,
    val validation: ValidationConfig? = null,
    val conditionalActions: List<NudgeConditionalAction>? = null,
    val defaultAction: Action? = null
)
