package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory

internal object PinViewDefaultPreview {
    @Composable
    operator fun invoke() {
    // Includes a surveyText entry between markdown and button, unlike PinViewVerticalPreview;
    // layout stays at the factory default and dispatch ignores actions.
    PinView(
    nudge = NudgeFactory.create(),
    step = NudgeStepFactory.createPinStep(
    title = "Feature Pin",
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
