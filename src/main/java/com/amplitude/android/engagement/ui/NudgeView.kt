/*
 * Renders one step of a nudge inside a SurveyResponseState scope keyed by the nudge and step
 * index, picking the view from the step's form factor type.
 */
package com.amplitude.android.engagement.ui

import androidx.compose.runtime.Composable
import com.amplitude.android.engagement.types.BannerFormFactor
import com.amplitude.android.engagement.types.ModalFormFactor
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.PinFormFactor
import com.amplitude.android.engagement.types.PopoverFormFactor
import com.amplitude.android.engagement.types.TooltipFormFactor
import com.amplitude.android.engagement.ui.formfactors.BannerView
import com.amplitude.android.engagement.ui.formfactors.ModalView
import com.amplitude.android.engagement.ui.formfactors.PinView
import com.amplitude.android.engagement.ui.formfactors.PopoverView
import com.amplitude.android.engagement.ui.formfactors.TooltipView
import com.amplitude.android.engagement.ui.state.SurveyResponseState

@Composable
internal fun NudgeView(nudge: Nudge, stepIndex: Int = 0, onClose: () -> Unit) {
    // getOrNull turns an index outside the steps list into null, so for example index 3 on a
    // two-step nudge draws nothing.
    val currStep: NudgeStep? = nudge.steps.getOrNull(stepIndex)

    SurveyResponseState(nudge, stepIndex) {
        currStep?.let { step ->
            (step.formFactor as? ModalFormFactor)?.let {
                ModalView(nudge, step, stepIndex, onClose)
            } ?: (step.formFactor as? PopoverFormFactor)?.let {
                PopoverView(nudge, step, stepIndex, onClose)
            } ?: (step.formFactor as? BannerFormFactor)?.let {
                BannerView(nudge, step, onClose)
            } ?: (step.formFactor as? PinFormFactor)?.let {
                PinView(nudge, step, stepIndex, onClose = onClose)
            } ?: (step.formFactor as? TooltipFormFactor)?.let {
                // TooltipView is the only branch given no onClose callback.
                TooltipView(nudge, step)
            }
        }
    }
}
