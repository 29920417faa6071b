/*
 * Keeps one composable lambda that draws PinView with a new nudge and a pin step of markdown text,
 * a surveyText item labelled with a question and a Done button, and discards completion.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsPinViewKt1 {
    @JvmField
    var `lambda-1`: @Composable () -> Unit =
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
}
