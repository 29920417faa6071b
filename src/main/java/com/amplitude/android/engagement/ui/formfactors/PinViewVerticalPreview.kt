package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

internal object PinViewVerticalPreview {
    @Composable
    operator fun invoke() {
    // VERTICAL layout with only markdown and button; without the surveyText item of
    // PinViewDefaultPreview, the two differ in content as well as layout.
    PinView(
    nudge = NudgeFactory.create(),
    step = NudgeStepFactory.createPinStep(
    title = "Feature Pin",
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
