/*
 * Links one nudge step's survey answers to Compose: a SurveyResponseManager is seeded from answers
 * the NudgeViewManager already holds and offered to children through LocalSurveyResponse. Its
 * response events are collected, sent to the engagement, cached by block uuid and, for
 * auto-advancing steps, followed by a step-forward action.
 */
package com.amplitude.android.engagement.ui.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember

import com.amplitude.android.engagement.types.ButtonBlock
import com.amplitude.android.engagement.types.ButtonMeta
import com.amplitude.android.engagement.types.ContentBlock
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.StepForwardAction
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyResponse
import com.amplitude.android.engagement.types.SurveyTextBlock
import com.amplitude.android.engagement.types.SurveyTextShortBlock
import com.amplitude.android.engagement.ui.LocalEngagement
import com.amplitude.android.engagement.ui.LocalNudgeViewManager
import com.amplitude.android.engagement.ui.NudgeViewManager

import kotlinx.coroutines.delay

/**
 * Defaults to null, so composables outside SurveyResponseState get no manager.
 */
val LocalSurveyResponse = compositionLocalOf<SurveyResponseManager?> { null }

// Auto-advance only when the step has exactly one single-choice list or rating block and no buttons.
internal fun shouldAutoAdvance(step: NudgeStep): Boolean {
    val surveyBlocks = step.content.filter {
        it is SurveyListBlock || it is SurveyRatingBlock
    }
    val noButtons = step.content.filterIsInstance<ButtonBlock>().isEmpty()
    // Zero or several survey blocks never auto-advance, e.g. a list plus a rating block.
    if (surveyBlocks.size != 1) return false
    return when (surveyBlocks.first()) {
        is SurveyListBlock -> {
            val list = surveyBlocks.first() as SurveyListBlock
            // Any listType other than "single" returns false, even with no buttons.
            list.meta.listType == "single" && noButtons
        }
        is SurveyRatingBlock -> noButtons
        else -> false
    }
}

/**
 * Only these four block types yield a uuid; callers treat null as "not a survey block".
 */
private fun getSurveyUuid(block: ContentBlock): String? {
    return when (block) {
        is SurveyTextShortBlock -> block.uuid
        is SurveyTextBlock -> block.uuid
        is SurveyListBlock -> block.uuid
        is SurveyRatingBlock -> block.uuid
        else -> null
    }
}

private fun findStepResponse(step: NudgeStep, manager: NudgeViewManager): SurveyResponse? {
    // Takes the first survey block, in content order, that already has a stored response.
    val block = step.content.firstOrNull { block ->
        val uuid = getSurveyUuid(block)
        uuid != null && manager.surveyResponses.containsKey(uuid)
    }
    return block?.let { getSurveyUuid(it) }?.let { manager.surveyResponses[it] }
}

@Composable
fun SurveyResponseState(
    nudge: Nudge,
    stepIndex: Int,
    content: @Composable () -> Unit
) {
    val engagement = LocalEngagement.current
    val viewManager = LocalNudgeViewManager.current
    val step = nudge.steps[stepIndex]

    // Keyed on stepIndex, so each step index gets a fresh manager seeded with any earlier answer.
    val manager = remember(stepIndex) {
        SurveyResponseManager(findStepResponse(step, viewManager))
    }

    val stepUuid = remember(stepIndex) {
        // Only the first survey block's uuid is kept, so events from other blocks on the step are
        // dropped below.
        step.content.firstOrNull { getSurveyUuid(it) != null }?.let { getSurveyUuid(it) }
    }

    LaunchedEffect(stepIndex) {
        manager.surveyState.value = findStepResponse(step, viewManager)
    }

    LaunchedEffect(stepUuid) {
        manager.responseEvents.collect { response ->
            if (response.blockId != stepUuid) return@collect
            engagement.updateSurveyResponse(nudge.variantId, response)
            // Caching by blockId lets findStepResponse restore this answer when the step is shown
            // again.
            viewManager.surveyResponses[response.blockId] = response
            if (!shouldAutoAdvance(step)) return@collect
            // The delay runs inside collect, so later events wait until this step action has been
            // sent.
            delay(200)
            engagement.execNudgeAction(nudge.variantId, StepForwardAction(), ButtonMeta())
        }
    }

    CompositionLocalProvider(LocalSurveyResponse provides manager) {
        content()
    }
}
