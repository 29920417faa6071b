package com.amplitude.android.engagement.types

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
