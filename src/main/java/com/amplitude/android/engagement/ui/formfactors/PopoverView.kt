/*
 * Turns a nudge's NudgePosition into a Compose Alignment and uses it to place a popover step's
 * card inside a full-screen Box. The outer Box sets no click handler. The inner Box fixes the
 * card's width before NudgeLayoutTemplate fills it with the step's content and close callback.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgePosition
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.ui.formfactors.layout.NudgeLayoutComponents
import com.amplitude.android.engagement.ui.formfactors.layout.NudgeLayoutTemplate
import com.amplitude.android.engagement.ui.theme.NudgeTheme

/**
 * Where a nudge without a mask sits on screen; no position means the bottom end corner.
 */
internal fun NudgePosition?.toAlignment(): Alignment =
    when (this) {
        NudgePosition.TOP -> Alignment.TopCenter
        NudgePosition.CENTER -> Alignment.Center
        NudgePosition.BOTTOM -> Alignment.BottomCenter
        // LEFT and RIGHT map to Start and End alignments, which swap sides in a right-to-left
        // layout.
        NudgePosition.TOP_LEFT -> Alignment.TopStart
        NudgePosition.TOP_RIGHT -> Alignment.TopEnd
        NudgePosition.BOTTOM_LEFT -> Alignment.BottomStart
        NudgePosition.BOTTOM_RIGHT, null -> Alignment.BottomEnd
    }

/**
 * A card of the theme's popover width at the nudge's position, with no mask: the host stays usable
 * around it.
 */
@Composable
internal fun PopoverView(
    nudge: Nudge,
    step: NudgeStep,
    stepIndex: Int = 0,
    onClose: () -> Unit,
) {
    // The 16dp padding comes after the system-bar insets, so the card stays 16dp clear of the bars
    // as well as the screen edges.
    Box(
        modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(16.dp),
        contentAlignment = nudge.position.toAlignment(),
    ) {
        // This is a fixed width, not a cap like the modal's widthIn, and Compose clamps it to the
        // space left when the screen is narrower than that width plus the padding.
        Box(modifier = Modifier.width(NudgeTheme.theme.popoverMaxContentWidth.dp)) {
            NudgeLayoutTemplate(step, NudgeLayoutComponents(nudge, step, stepIndex, onClose))
        }
    }
}
