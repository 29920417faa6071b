package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable

/**
 * Parameters without defaults must be present when decoding, or kotlinx.serialization throws;
 * defaulted ones may be omitted, and triggerConfig is decoded through TriggerConfigSerializer.
 */
@Serializable
data class Nudge(
    val title: String,
    val variantId: Int,
    val steps: List<NudgeStep>,
    val flagKey: String,
    val archived: Boolean? = false,
    val position: NudgePosition? = null,
    val priority: Int? = null,
    val showStepCounter: Boolean,
    val stepCounterFormat: StepCounterFormat = StepCounterFormat.NUMERIC,
    val isCarousel: Boolean = false,
    val isDismissible: Boolean,
    val isSnoozable: Boolean,
    val snoozeLabel: String,
    val type: NudgeType,
    val customThemeId: Int? = null,
    val variant: String,
    val lifecycleConfig: NudgeLifecycleConfig? = null,
    @Serializable(with = TriggerConfigSerializer::class)
    val triggerConfig: TriggerConfig? = null,
    val pageTargeting: PageTargetingConfig? = null,
    val temporarilyHideTargeting: PageTargetingConfig? = null,
)

/**
 * One step of a nudge: its title, content blocks and the form factor it shows in.
 */
@Serializable
data class NudgeStep(
    val id: String = "",
    val title: String = "",
    val content: List<ContentBlock> = emptyList(),
    val formFactor: FormFactor = ModalFormFactor(),
)

@Serializable
enum class NudgePosition { TOP, CENTER, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

@Serializable
enum class StepCounterFormat { NUMERIC, VERBOSE, DOTS }

@Serializable
enum class NudgeType { GUIDE, SURVEY }

/**
 * Whether a nudge shows again after it was completed or dismissed, and how often at most.
 */
@Serializable
data class NudgeLifecycleConfig(
    val stopShowingIfCompleted: Boolean? = null,
    val stopShowingIfDismissed: Boolean? = null,
    val cooldownLimits: List<NudgeCooldownLimit>? = null,
)

/**
 * Screens a nudge shows on: it shows where an include rule matches (or there is none) and no
 * exclude rule matches.
 */
@Serializable
data class PageTargetingConfig(val configs: List<PageTargetingRule> = emptyList())

@Serializable
data class PageTargetingRule(
    val isExclude: Boolean = false,
    val matchType: MatchType,
    val url: String,
)

@Serializable
enum class MatchType { SIMPLE, EXACT, CONTAINS, STARTS_WITH, ENDS_WITH, PATTERN, REGEX }

/**
 * Checks if the nudge step has a required survey block that hasn't been completed yet.
 */
internal fun NudgeStep.hasIncompleteRequiredSurveyBlock(surveyResponse: SurveyResponse?): Boolean {
    // A step with no survey block, or an optional one, never counts as incomplete.
    if (!this.isSurveyResponseRequired()) {
        return false
    }

    val surveyBlock = this.findSurveyBlock()

    // Use the existing isIncomplete check with the survey block's UUID
    return surveyResponse.isIncomplete(
        when (surveyBlock) {
            is SurveyTextBlock -> surveyBlock.uuid
            is SurveyTextShortBlock -> surveyBlock.uuid
            is SurveyListBlock -> surveyBlock.uuid
            is SurveyRatingBlock -> surveyBlock.uuid
            else -> null
        }
    )
}

/**
 * Finds the survey block in this step, if any.
 */
internal fun NudgeStep.findSurveyBlock(): ContentBlock? {
    // Only the first survey block in content order counts; any later ones are ignored.
    return this.content.firstOrNull { block ->
        block is SurveyTextShortBlock ||
            block is SurveyTextBlock ||
            block is SurveyListBlock ||
            block is SurveyRatingBlock
    }
}

/**
 * Checks if this step requires a survey response.
 */
internal fun NudgeStep.isSurveyResponseRequired(): Boolean {
    val surveyBlock = findSurveyBlock()
    // A missing validation or required flag counts as not required.
    return when (surveyBlock) {
        is SurveyTextShortBlock -> surveyBlock.meta.validation?.required?.value
        is SurveyTextBlock -> surveyBlock.meta.validation?.required?.value
        is SurveyListBlock -> surveyBlock.meta.validation?.required?.value
        is SurveyRatingBlock -> surveyBlock.meta.validation?.required?.value
        else -> false
    } ?: false
}
