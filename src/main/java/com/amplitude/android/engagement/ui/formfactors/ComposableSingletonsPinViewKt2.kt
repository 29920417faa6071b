/*
 * Keeps one composable lambda that draws PinView with a new nudge and a vertically laid out pin
 * step of markdown text and a Done button, and discards completion.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.ContentFactory
import com.amplitude.android.engagement.types.NudgeFactory
import com.amplitude.android.engagement.types.NudgeStepFactory
import com.amplitude.android.engagement.types.NudgeStepLayout

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletonsPinViewKt2 {
    /**
     * JvmField exposes this as a plain static field with no getter or setter, and as a var, other
     * code in this module can reassign it.
     */
    @JvmField
    var `lambda-2`: @Composable () -> Unit =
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
