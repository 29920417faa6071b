package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

internal object BannerViewVerticalPreview {
    @Composable
    operator fun invoke() {
    // Same content as BannerViewDefaultPreview but with VERTICAL layout, so the two arrangements
    // can be compared; the empty dispatch ignores every action.
    BannerView(
    nudge = NudgeFactory.create(),
    step = NudgeStepFactory.createBannerStep(
    title = "Feature Banner",
    contents = listOf(
    ContentFactory.markdown("This is a banner nudge."),
    ContentFactory.button("Done"),
    ),
    layout = NudgeStepLayout.VERTICAL,
    ),
    dispatch = {},
    )
    }
}
