package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

internal object TooltipViewVerticalPreview {
    @Composable
    operator fun invoke() {
    // VERTICAL layout with markdown and button only; like TooltipViewDefaultPreview, no dispatch is
    // passed, and surveyText is left out here.
    TooltipView(
    nudge = NudgeFactory.create(),
    step = NudgeStepFactory.createTooltipStep(
    title = "Feature Tooltip",
    contents = listOf(
    ContentFactory.markdown("This is a popover nudge."),
    ContentFactory.button("Done"),
    ),
    layout = NudgeStepLayout.VERTICAL,
    )
    )
    }
}
