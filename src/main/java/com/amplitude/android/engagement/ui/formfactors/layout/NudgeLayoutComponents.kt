/*
 * Composable building blocks that render one nudge step: a close button, a title, a markdown body,
 * media, survey inputs, action buttons and a step counter. The data class holds the nudge, the
 * step, its zero-based index and a close callback, and each composable pairs these with
 * composition locals for engagement, theme, survey responses and animation. Survey state is
 * shared: Survey writes the whole response into the survey manager, and Actions reads it to decide
 * which buttons are enabled and what a click does. When text animation is on, Actions keeps its
 * buttons hidden and disabled until the animation coordinator reports every animation complete.
 */
package com.amplitude.android.engagement.ui.formfactors.layout

import android.view.View
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.ButtonBlock
import com.amplitude.android.engagement.types.ButtonType
import com.amplitude.android.engagement.types.ClickAction
import com.amplitude.android.engagement.types.ContentAlignment
import com.amplitude.android.engagement.types.ImageBlock
import com.amplitude.android.engagement.types.MarkdownBlock
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.SnoozeAction
import com.amplitude.android.engagement.types.StepBackAction
import com.amplitude.android.engagement.types.StepCounterFormat
import com.amplitude.android.engagement.types.StepForwardAction
import com.amplitude.android.engagement.types.SurveyListBlock
import com.amplitude.android.engagement.types.SurveyRatingBlock
import com.amplitude.android.engagement.types.SurveyTextBlock
import com.amplitude.android.engagement.types.SurveyTextShortBlock
import com.amplitude.android.engagement.types.VideoBlock
import com.amplitude.android.engagement.types.findSurveyBlock
import com.amplitude.android.engagement.types.hasIncompleteRequiredSurveyBlock
import com.amplitude.android.engagement.ui.anchoring.AnchorActionRegistry
import com.amplitude.android.engagement.ui.formfactors.AnimatedMarkdown
import com.amplitude.android.engagement.ui.formfactors.LocalAnimationCoordinator
import com.amplitude.android.engagement.ui.formfactors.content.ButtonBlockView
import com.amplitude.android.engagement.ui.formfactors.content.ImageBlockView
import com.amplitude.android.engagement.ui.formfactors.content.VideoBlockView
import com.amplitude.android.engagement.ui.formfactors.content.surveys.SurveyBlockView
import com.amplitude.android.engagement.ui.LocalEngagement
import com.amplitude.android.engagement.ui.state.localSurveyResponse
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.typeface
import java.util.Locale

/**
 * Holds the inputs shared by every composable below; stepIndex is zero-based and feeds both the
 * step counter and link-tap reporting, and onClose runs only from the Close button.
 */
internal data class NudgeLayoutComponents(
    val nudge: Nudge,
    val step: NudgeStep,
    val stepIndex: Int = 0,
    val onClose: () -> Unit
) {
    @Composable
    fun Close(modifier: Modifier = Modifier) {
        // Renders nothing for a non-dismissible nudge, so layouts can call Close unconditionally.
        if (nudge.isDismissible) {
            Box(
                modifier = modifier.padding(8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The button is fixed at 16dp with the tertiary icon-button background, and the
                // icon inside matches that size.
                IconButton(
                    onClick = onClose,
                    modifier = modifier
                        .size(16.dp)
                        .background(NudgeTheme.theme.iconButtonTertiary.backgroundColor)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Close",
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        }
    }

    @Composable
    fun Header(modifier: Modifier = Modifier) {
        val engagement = LocalEngagement.current
        // AnimatedMarkdown takes View text-alignment constants rather than Compose alignment, so
        // the title alignment is mapped here; any value outside the three listed cases falls back
        // to view start.
        val textAlign = when (step.formFactor.titleAlignment) {
            ContentAlignment.START -> View.TEXT_ALIGNMENT_VIEW_START
            ContentAlignment.CENTER -> View.TEXT_ALIGNMENT_CENTER
            ContentAlignment.END -> View.TEXT_ALIGNMENT_VIEW_END
            else -> View.TEXT_ALIGNMENT_VIEW_START
        }
        // The content key joins the variant id and step id, so each step's title has its own key.
        // The font weight falls back to the theme's semibold value when the title font sets none.
        AnimatedMarkdown(
            content = step.title,
            modifier = modifier
                .fillMaxWidth(),
            animationType = step.formFactor.textAnimation,
            contentKey = "nudge:${nudge.variantId}:step:${step.id}:title",
            textColor = NudgeTheme.theme.contentPrimaryColor,
            linkTextColor = NudgeTheme.theme.linkColor,
            textAlign = textAlign,
            textSize = NudgeTheme.theme.titleFont().fontSize.value,
            fontWeight = NudgeTheme.theme.titleFont().fontWeight
                ?: FontWeight(NudgeTheme.theme.fontWeightSemiBold),
            typeface = NudgeTheme.theme.typeface,
            lineSpacingMultiplier = NudgeTheme.theme.lineHeightSnug,
            onLinkTap = { url ->
                engagement.handleLinkTap(nudge.variantId, stepIndex, url)
            }
        )
    }

    @Composable
    fun Markdown(textAlign: Int = View.TEXT_ALIGNMENT_VIEW_START, maxLines: Int = Int.MAX_VALUE) {
        val engagement = LocalEngagement.current
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The index counts markdown blocks only, not all content, so content [Image, Markdown,
            // Button, Markdown] yields keys ending in content:0 and content:1.
            step.content.filterIsInstance<MarkdownBlock>().forEachIndexed { index, markdownBlock ->
                val rawValue = markdownBlock.meta.value.let {
                    // Drops at most one trailing newline, so "a\n\n" becomes "a\n" and "a" stays
                    // unchanged.
                    if (it.endsWith("\n")) it.dropLast(1) else it
                }
                // Only the exact lowercase "<br>" becomes a line break; variants such as "<br/>"
                // or "<BR>" pass through as written.
                val trimmedValue = rawValue.replace("<br>", "\n")
                AnimatedMarkdown(
                    content = trimmedValue,
                    modifier = Modifier.fillMaxWidth(),
                    animationType = step.formFactor.textAnimation,
                    contentKey = "nudge:${nudge.variantId}:step:${step.id}:content:$index",
                    textColor = NudgeTheme.theme.contentSecondaryColor,
                    linkTextColor = NudgeTheme.theme.linkColor,
                    textAlign = textAlign,
                    textSize = NudgeTheme.theme.contentFont().fontSize.value,
                    fontWeight = NudgeTheme.theme.contentFont().fontWeight
                        ?: FontWeight(NudgeTheme.theme.fontWeightMedium),
                    typeface = NudgeTheme.theme.typeface,
                    lineSpacingMultiplier = NudgeTheme.theme.lineHeightNormal,
                    animationDelayMs = 100,
                    onLinkTap = { url ->
                        engagement.handleLinkTap(nudge.variantId, stepIndex, url)
                    },
                    maxLines = maxLines,
                )
            }
        }
    }

    @Composable
    fun Media(modifier: Modifier = Modifier) {
        // A Box places its children on top of each other, so every image and video here starts at
        // the top-left corner and later blocks draw over earlier ones. The same modifier is
        // applied to the Box and to each block view.
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            val imagesAndVideos = step.content.filter { it is ImageBlock || it is VideoBlock }
            imagesAndVideos.forEach { block ->
                when (block) {
                    is ImageBlock -> ImageBlockView(block, modifier)
                    is VideoBlock -> VideoBlockView(block, modifier)
                    else -> {}
                }
            }
        }
    }

    @Composable
    fun Actions() {
        val engagement = LocalEngagement.current

        val context = LocalContext.current
        val manager = localSurveyResponse.current
        // The survey response is read once per composition and passed to determineAction and the
        // validity check for every button.
        val surveyResponse = manager.surveyState.value
        val buttonBlocks = step.content.filterIsInstance<ButtonBlock>()
        val animationCoordinator = LocalAnimationCoordinator.current
        val areAllAnimationsComplete by animationCoordinator.areAllAnimationsComplete
        val theme = NudgeTheme.theme

        // Check if text animation is enabled for this step
        val hasTextAnimation = step.formFactor.textAnimation != null &&
            step.formFactor.textAnimation.toString().lowercase(Locale.ROOT) != "none"

        // Track if actions should be visible (fade in after animation completes)
        var showActions by remember(step.id, hasTextAnimation) {
            // Starts visible when the step has no text animation and hidden when it has one, and
            // it resets whenever the step id or the animation flag changes.
            mutableStateOf(!hasTextAnimation)
        }

        // Makes sure the actions are shown whenever the step or the flag changes to a non-animated
        // state.
        LaunchedEffect(step.id, hasTextAnimation) {
            if (!hasTextAnimation) {
                // If no animation, show actions immediately
                showActions = true
            }
        }

        // Show actions once all text animations have completed
        LaunchedEffect(areAllAnimationsComplete, step.id, hasTextAnimation) {
            // Once set true, showActions is not reset by this effect; only a new step id or flag
            // value recreates the state as hidden.
            if (hasTextAnimation && areAllAnimationsComplete) {
                showActions = true
            }
        }

        // Fades the button column from 0 to 1 over 300 ms once showActions turns true; without
        // text animation the target is always 1.
        val actionsOpacity by animateFloatAsState(
            targetValue = if (hasTextAnimation && !showActions) 0f else 1f,
            animationSpec = tween(durationMillis = 300)
        )

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            Column(
                modifier = Modifier
                    .padding(top = theme.gaps.dp)
                    .alpha(if (hasTextAnimation) actionsOpacity else 1f),
                verticalArrangement = Arrangement.spacedBy(theme.gaps.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Orders buttons primary, secondary, tertiary, snooze, then any other type;
                // sortedBy is stable, so buttons of the same type keep their content order.
                buttonBlocks
                    .sortedBy { block: ButtonBlock ->
                        when (block.meta.buttonType) {
                            ButtonType.PRIMARY -> 0
                            ButtonType.SECONDARY -> 1
                            ButtonType.TERTIARY -> 2
                            ButtonType.SNOOZE -> 3
                            else -> 4
                        }
                    }
                    .forEach { buttonBlock ->
                        val clickAction = engagement.determineAction(
                            step,
                            buttonBlock.meta,
                            surveyResponse
                        )
                        // Back and snooze buttons are exempt from survey validation, so the user
                        // can still go back or snooze while a required answer is missing.
                        val isBackAction = clickAction is StepBackAction
                        val isSnoozeButton = buttonBlock.meta.buttonType == ButtonType.SNOOZE || clickAction is SnoozeAction

                        // The required-field error message comes from the single block that
                        // findSurveyBlock returns.
                        val surveyBlock = step.findSurveyBlock()
                        val isInvalidSurvey = step.hasIncompleteRequiredSurveyBlock(
                            surveyResponse
                        ) && !isBackAction && !isSnoozeButton

                        // Only the four survey block types carry a required message; for any other
                        // block, or when none is found, the message is null.
                        val errorMessage = when (surveyBlock) {
                            is SurveyTextShortBlock -> surveyBlock.meta.validation?.required?.message
                            is SurveyTextBlock -> surveyBlock.meta.validation?.required?.message
                            is SurveyListBlock -> surveyBlock.meta.validation?.required?.message
                            is SurveyRatingBlock -> surveyBlock.meta.validation?.required?.message
                            else -> null
                        }

                        // Determine if button should be enabled
                        val isEnabled = when {
                            // A button is disabled only when the survey is invalid and there is no
                            // message to show. With a message it stays enabled, so a tap explains
                            // the problem instead of doing nothing.
                            isInvalidSurvey && errorMessage.isNullOrEmpty() -> false
                            // During text animation, enabled follows showActions, so taps are
                            // blocked until the buttons have been revealed.
                            hasTextAnimation -> showActions
                            else -> true
                        }

                        ButtonBlockView(
                            block = buttonBlock,
                            enabled = isEnabled,
                            onAction = {
                                if (isInvalidSurvey) {
                                    // Shows the required-field message and runs no action, so the
                                    // step does not advance.
                                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
                                } else {
                                    // The anchor registry is consulted only for a ClickAction. If
                                    // trigger returns true, the nudge moves forward with a
                                    // StepForwardAction, and the click action itself is not passed
                                    // on.
                                    if (clickAction is ClickAction && AnchorActionRegistry.trigger(
                                            clickAction.value
                                        )
                                    ) {
                                        engagement.execNudgeAction(
                                            nudge.variantId,
                                            StepForwardAction(),
                                            buttonBlock.meta
                                        )
                                    } else {
                                        // Every other case, including a ClickAction whose trigger
                                        // returns false, passes the action from determineAction
                                        // through unchanged.
                                        engagement.execNudgeAction(
                                            nudge.variantId,
                                            clickAction,
                                            buttonBlock.meta
                                        )
                                    }
                                }
                            }
                        )
                    }
            }
        }
    }

    @Composable
    fun Survey() {
        // The manager's survey state is shared with Actions, and updates written here change which
        // buttons are enabled and what they do.
        val manager = localSurveyResponse.current
        val surveyResponse = manager.surveyState
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            val surveyBlocks = step.content.filter {
                // Keeps the same four survey types that Actions reads error messages from, so a
                // rendered survey field and its validation message come from the same set of
                // blocks.
                it is SurveyTextShortBlock || it is SurveyTextBlock || it is SurveyListBlock || it is SurveyRatingBlock
            }
            surveyBlocks.forEach { block ->
                SurveyBlockView(
                    block,
                    step,
                    surveyResponse.value,
                    {
                        // Replaces the whole response value instead of merging it, so each
                        // SurveyBlockView must pass the complete updated response.
                        manager.surveyState.value = it
                    }
                )
            }
        }
    }

    @Composable
    fun Footer() {
        // The counter row appears only when the nudge enables it; otherwise the footer takes no
        // space.
        if (nudge.showStepCounter) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Converts the zero-based index for display: stepIndex 1 in a three-step nudge
                // reads "2/3" in numeric form and "2 of 3" in verbose form.
                val currentStep = stepIndex + 1
                val totalSteps = nudge.steps.size

                when (nudge.stepCounterFormat) {
                    StepCounterFormat.NUMERIC -> {
                        Text(
                            text = "$currentStep/$totalSteps",
                            color = NudgeTheme.theme.contentSecondaryColor,
                            textAlign = TextAlign.Center,
                            style = NudgeTheme.theme.contentFont()
                        )
                    }

                    StepCounterFormat.VERBOSE -> {
                        Text(
                            text = "$currentStep of $totalSteps",
                            color = NudgeTheme.theme.contentSecondaryColor,
                            textAlign = TextAlign.Center,
                            style = NudgeTheme.theme.contentFont()
                        )
                    }

                    StepCounterFormat.DOTS -> {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Draws one dot per step and fills the dot whose index equals
                            // stepIndex with the primary color; an index outside 0 until
                            // totalSteps leaves every dot in the secondary background color.
                            repeat(totalSteps) { index ->
                                val isCurrentStep = index == stepIndex
                                Box(
                                    modifier = Modifier
                                        .size(8.dp)
                                        .clip(CircleShape)
                                        .background(
                                            if (isCurrentStep) {
                                                NudgeTheme.theme.contentPrimaryColor
                                            } else {
                                                NudgeTheme.theme.backgroundSecondaryColor
                                            }
                                        )
                                )
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }
}
