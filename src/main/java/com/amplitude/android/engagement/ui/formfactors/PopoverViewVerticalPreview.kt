package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

internal object PopoverViewVerticalPreview {
    @Composable
    operator fun invoke() {
    // VERTICAL layout with only markdown and button; without the surveyText item of
    // PopoverViewDefaultPreview, the two differ in content as well as layout.
    PopoverView(
    nudge = NudgeFactory.create(),
    step = NudgeStepFactory.createPopoverStep(
    title = "Feature Popover",
    contents = listOf(
    ContentFactory.markdown("This is a popover nudge."),
    ContentFactory.button("Done"),
    ),
    layout = NudgeStepLayout.VERTICAL,
    ),
    dispatch = {},
    )
    }
}
