/*
 * Keeps ModalView's two preview lambdas. Each draws ModalView with a new nudge and a modal step of
 * markdown text and a Done button, and ignores page changes; the second lays the step out
 * vertically.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

internal object ComposableSingletonsModalViewKt {
    @JvmField
    var defaultPreview: @Composable () -> Unit =
        @Composable {
            // The empty onPageChange means moving between pages reports nothing outward, and the
            // step uses the default layout of createModalStep.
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
                    ),
                onPageChange = {},
            )
        }

    @JvmField
    var verticalPreview: @Composable () -> Unit =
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
