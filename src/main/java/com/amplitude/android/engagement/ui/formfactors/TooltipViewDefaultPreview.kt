/*
 * Renders TooltipView with a sample tooltip step that carries markdown, a survey text field and a
 * Done button, at the factory's default layout.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory

internal object TooltipViewDefaultPreview {
    @Composable
    operator fun invoke() {
    // Unlike the other default previews, this one passes no dispatch argument to TooltipView.
    TooltipView(
    nudge = NudgeFactory.create(),
    step = NudgeStepFactory.createTooltipStep(
    title = "Feature Tooltip",
    contents = listOf(
    ContentFactory.markdown("This is a popover nudge."),
    ContentFactory.surveyText(value = "What do you want?"),
    ContentFactory.button("Done"),
    )
    )
    )
    }
}
