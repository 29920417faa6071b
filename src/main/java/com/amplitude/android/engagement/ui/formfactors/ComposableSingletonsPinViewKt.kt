/*
 * Keeps PinView's two preview lambdas. Each draws PinView with a new nudge and discards completion:
 * the first with a pin step of markdown text, a surveyText item labelled with a question and a Done
 * button, the second with a vertically laid out pin step of markdown text and a Done button.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

internal object ComposableSingletonsPinViewKt {
    @JvmField
    var defaultPreview: @Composable () -> Unit =
        @Composable {
            // Layout falls back to the default of createPinStep, and the empty onCompleted means
            // finishing the step triggers no further work.
            PinView(
                nudge =
                    NudgeFactory.create(),
                step =
                    NudgeStepFactory.createPinStep(
                        title = "Feature Pin",
                        contents =
                            listOf(
                                ContentFactory.markdown("This is a popover nudge."),
                                ContentFactory.surveyText(label = "What do you want?"),
                                ContentFactory.button("Done"),
                            ),
                    ),
                onCompleted = {},
            )
        }

    /**
     * JvmField exposes this as a plain static field with no getter or setter, and as a var, other
     * code in this module can reassign it.
     */
    @JvmField
    var verticalPreview: @Composable () -> Unit =
        @Composable {
            PinView(
                nudge =
                    NudgeFactory.create(),
                step =
                    NudgeStepFactory.createPinStep(
                        title = "Feature Pin",
                        contents =
                            listOf(
                                ContentFactory.markdown("This is a popover nudge."),
                                ContentFactory.button("Done"),
                            ),
                        layout = NudgeStepLayout.VERTICAL,
                    ),
                onCompleted = {},
            )
        }
}
