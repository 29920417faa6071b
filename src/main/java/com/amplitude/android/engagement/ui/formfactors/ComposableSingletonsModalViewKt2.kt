/*
 * Keeps one composable lambda that draws ModalView with a new nudge and a vertically laid out
 * modal step of markdown text and a Done button, and ignores page changes.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsModalViewKt2 {
    @JvmField
    var `lambda-2`: @Composable () -> Unit =
        @Composable {
            // Nudge and step are built inside the lambda, so each run creates new instances rather
            // than reusing earlier ones.
            ModalView(
                nudge =
                    NudgeFactory.create(),
                step =
                    NudgeStepFactory.createModalStep(
                        title = "Feature Modal",
                        contents =
                            listOf(
                                ContentFactory.markdown("This is a modal nudge."),
                                ContentFactory.button("Done"),
                            ),
                        layout = NudgeStepLayout.VERTICAL,
                    ),
                onPageChange = {},
            )
        }
}
