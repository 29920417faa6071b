/*
 * Previews PinView with a one-step nudge: once with its step as given, once with the steps passed
 * through order(FormFactorVariant.Vertical) and the first one taken, while nudge stays the
 * unmodified one. Close does nothing.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@AmplitudeTooltipPreview
@Composable
fun PinClassicPreview() {
    MaterialTheme {
        PinView(
            nudge = nudgeWithOneStep,
            step = nudgeWithOneStep.steps[0],
            onClose = {},
        )
    }
}

@FormFactorVariantsPreview
@Composable
fun PinVerticalPreview() {
    MaterialTheme {
        PinView(
            nudge = nudgeWithOneStep,
            step = nudgeWithOneStep.copy(
                steps = nudgeWithOneStep.steps.asIterable()
                    .order(
                        FormFactorVariant.Vertical,
                    ),
            ).steps[0],
            onClose = {},
        )
    }
}
