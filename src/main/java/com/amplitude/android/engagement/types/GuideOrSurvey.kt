package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * A guide or survey as list() reports it.
 */
@Serializable
data class GuideOrSurvey(
    val variantId: Int,
    val title: String,
    val status: String,
    val totalSteps: Int,
) {
    val id: Int get() = variantId
}

/**
 * An entry of getAllGuidesAndSurveys(): the nudge and the step the user is at, if any.
 */
@Serializable
data class GuideOrSurveyItem(
    val variantId: Int,
    val title: String,
    val lifeCycleState: LifeCycleState? = null,
)

@Serializable
data class LifeCycleState(val currentStep: Int? = null)
