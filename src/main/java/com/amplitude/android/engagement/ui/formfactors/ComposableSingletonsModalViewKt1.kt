/*
 * Keeps one composable lambda that draws ModalView with a new nudge and a modal step of markdown
 * text and a Done button, and ignores page changes.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsModalViewKt1 {
    @JvmField
    var `lambda-1`: @Composable () -> Unit =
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
}
