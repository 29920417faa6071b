/*
 * Draws one nudge step inside a rounded, bordered card, then fills it with the layout the step's
 * form factor names. The card's height is capped by the smaller of a theme limit for that form
 * factor and a screen-based limit. Modals get no shadow. The caller's modifier goes to the inner
 * layout, not to the card.
 */
package com.amplitude.android.engagement.ui.formfactors.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.types.ModalFormFactor
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.types.NudgeStepLayout
import com.amplitude.android.engagement.types.PinFormFactor
import com.amplitude.android.engagement.types.PopoverFormFactor
import com.amplitude.android.engagement.types.TooltipFormFactor
import com.amplitude.android.engagement.ui.conditional
import com.amplitude.android.engagement.ui.theme.NudgeTheme
import com.amplitude.android.engagement.ui.theme.cssShadow
import com.amplitude.android.engagement.ui.theme.safeAreaAwareMaxHeight

@Composable
internal fun NudgeLayoutTemplate(
    step: NudgeStep,
    components: NudgeLayoutComponents,
    modifier: Modifier = Modifier,
) {
    val theme = NudgeTheme.theme
    val configuration = LocalConfiguration.current
    // Falls back to 95% of the screen height when no safe-area height is known
    val maxHeightPx =
        remember {
            // Because remember has no keys, this cap is computed once when the composable enters
            // composition and is not recomputed while it stays there. The value is used as dp; for
            // example, screenHeightDp 800 with no activity gives 760.
            AmplitudeEngagementActivityMonitor.activity?.safeAreaAwareMaxHeight
                ?: (configuration.screenHeightDp * 0.95f)
        }
    val frameModifier =
        Modifier
            .then(
                when (step.formFactor) {
                    is ModalFormFactor -> {
                        // A theme limit only tightens the screen cap. With modalMaxHeight 600 and
                        // a cap of 760 the result is 600dp; with 900 it stays 760dp; with null it
                        // is 760dp.
                        theme.modalMaxHeight?.let { Modifier.heightIn(max = minOf(it, maxHeightPx).dp) }
                            ?: Modifier.heightIn(max = maxHeightPx.dp)
                    }
                    is PopoverFormFactor,
                    is PinFormFactor,
                    -> {
                        // Popovers and pins share the popover limit.
                        theme.popoverMaxHeight?.let { Modifier.heightIn(max = minOf(it, maxHeightPx).dp) }
                            ?: Modifier.heightIn(max = maxHeightPx.dp)
                    }
                    is TooltipFormFactor -> {
                        theme.tooltipMaxHeight?.let { Modifier.heightIn(max = minOf(it, maxHeightPx).dp) }
                            ?: Modifier.heightIn(max = maxHeightPx.dp)
                    }
                    else -> Modifier
                },
            )

    // Modals are drawn without a shadow
    val finalModifier =
        frameModifier
            .conditional(step.formFactor !is ModalFormFactor) {
                // The shadow is applied before clip, so it is not cut off by the rounded clip. The
                // background comes after clip, so it takes the rounded corners.
                cssShadow(theme.shadow, RoundedCornerShape(theme.cornerRadius.dp))
            }.border(
                1.dp,
                theme.borderPrimaryColor,
                RoundedCornerShape(theme.cornerRadius.dp),
            ).clip(RoundedCornerShape(theme.cornerRadius.dp))
            .background(theme.backgroundPrimaryColor)

    Box(
        modifier = finalModifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Any layout value other than these three leaves the card empty.
        when (step.formFactor.layout) {
            NudgeStepLayout.CLASSIC -> ClassicLayout(step, components, modifier)
            NudgeStepLayout.HORIZONTAL -> HorizontalLayout(step, components, modifier)
            NudgeStepLayout.VERTICAL -> VerticalLayout(step, components, modifier)
            else -> {}
        }
    }
}
