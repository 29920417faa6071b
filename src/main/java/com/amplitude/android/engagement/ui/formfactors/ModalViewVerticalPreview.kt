package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

internal object ModalViewVerticalPreview {
    @Composable
    operator fun invoke() {
    // Identical to ModalViewDefaultPreview except layout is VERTICAL, so both arrangements render
    // from the same markdown and button contents.
    ModalView(
    nudge = NudgeFactory.create(),
    step = NudgeStepFactory.createModalStep(
    title = "Feature Modal",
    contents = listOf(
    ContentFactory.markdown("This is a modal nudge."),
    ContentFactory.button("Done"),
    ),
    layout = NudgeStepLayout.VERTICAL,
    ),
    dispatch = {},
    )
    }
}
