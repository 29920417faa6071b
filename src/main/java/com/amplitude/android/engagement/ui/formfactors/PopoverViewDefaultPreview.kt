package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory

internal object PopoverViewDefaultPreview {
    @Composable
    operator fun invoke() {
    // Includes a surveyText entry between markdown and button, unlike PopoverViewVerticalPreview;
    // layout stays at the factory default and dispatch ignores actions.
    PopoverView(
    nudge = NudgeFactory.create(),
    step = NudgeStepFactory.createPopoverStep(
    title = "Feature Popover",
    contents = listOf(
    ContentFactory.markdown("This is a popover nudge."),
    ContentFactory.surveyText(value = "What do you want?"),
    ContentFactory.button("Done"),
    )
    ),
    dispatch = {},
    )
    }
}
