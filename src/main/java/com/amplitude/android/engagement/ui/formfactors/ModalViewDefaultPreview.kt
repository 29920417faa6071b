/*
 * Renders ModalView from factory-built sample data; the step omits layout and keeps the factory
 * default, in contrast to ModalViewVerticalPreview.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory

internal object ModalViewDefaultPreview {
    @Composable
    operator fun invoke() {
    // Because dispatch is empty, the Done button's action goes nowhere.
    ModalView(
    nudge = NudgeFactory.create(),
    step = NudgeStepFactory.createModalStep(
    title = "Feature Modal",
    contents = listOf(
    ContentFactory.markdown("This is a modal nudge."),
    ContentFactory.button("Done"),
    )
    ),
    dispatch = {},
    )
    }
}
