/*
 * Shows one modal nudge step: a full-screen dimmed Box fills the window and centres a width-capped
 * card that renders the step through NudgeLayoutTemplate. The same onClose goes to the mask's
 * click handler and to the layout's components, so both call the caller's onClose. A
 * DisposableEffect ties the TalkBack mask state held by the view manager to the time this
 * composable stays in composition.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.ModalFormFactor
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.ui.LocalNudgeViewManager
import com.amplitude.android.engagement.ui.formfactors.layout.NudgeLayoutComponents
import com.amplitude.android.engagement.ui.formfactors.layout.NudgeLayoutTemplate
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * A centred card over a 40% black mask that hides the host from TalkBack. A tap on the mask
 * closes the nudge only when the form factor allows it; taps on the card never do.
 */
@Composable
internal fun ModalView(
    nudge: Nudge,
    step: NudgeStep,
    stepIndex: Int = 0,
    onClose: () -> Unit,
) {
    val viewManager = LocalNudgeViewManager.current
    // A form factor of another type, or a null flag, leaves mask taps disabled.
    val canClickOutsideToClose = (step.formFactor as? ModalFormFactor)?.canClickOutsideToClose ?: false
    // Keyed on Unit, it runs once when the modal enters composition and its onDispose runs once
    // when it leaves, not on each recomposition.
    DisposableEffect(Unit) {
        viewManager.updateTalkBackStateForNudgeMask(true)
        onDispose { viewManager.updateTalkBackStateForNudgeMask(false) }
    }

    // The dim and the click area come before the system-bar padding, so they cover the bars too;
    // indication = null shows no ripple on mask taps.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = canClickOutsideToClose,
                onClick = onClose,
            )
            .statusBarsPadding()
            .navigationBarsPadding(),
        contentAlignment = Alignment.Center,
    ) {
        // The empty click handler takes taps on the card so they never reach the mask's handler
        // and close the nudge.
        Box(
            modifier = Modifier
                .padding(16.dp)
                .widthIn(max = NudgeTheme.theme.modalMaxContentWidth.dp)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
        ) {
            NudgeLayoutTemplate(step, NudgeLayoutComponents(nudge, step, stepIndex, onClose))
        }
    }
}
