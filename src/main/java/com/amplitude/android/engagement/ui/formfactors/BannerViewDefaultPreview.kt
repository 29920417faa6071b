/*
 * Renders a banner nudge from factory-built sample data, with no layout argument, so the step
 * keeps the factory default.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory

internal object BannerViewDefaultPreview {
    @Composable
    operator fun invoke() {
    // The empty dispatch lambda drops every action, so pressing Done changes nothing.
    BannerView(
    nudge = NudgeFactory.create(),
    step = NudgeStepFactory.createBannerStep(
    title = "Feature Banner",
    contents = listOf(
    ContentFactory.markdown("This is a banner nudge."),
    ContentFactory.button("Done"),
    )
    ),
    dispatch = {},
    )
    }
}
