/*
 * Places a nudge step as a banner. An outer full-screen Box, inset by the system bars and 8dp,
 * aligns a full-width inner Box to the top or bottom centre. NudgeLayoutTemplate draws the step
 * from NudgeLayoutComponents, which is built with the step's index in the nudge.
 */
package com.amplitude.android.engagement.ui.formfactors

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.NudgePosition
import com.amplitude.android.engagement.types.NudgeStep
import com.amplitude.android.engagement.ui.formfactors.layout.NudgeLayoutComponents
import com.amplitude.android.engagement.ui.formfactors.layout.NudgeLayoutTemplate

/**
 * A full-width strip below the status bar, or above the navigation bar when the nudge's position
 * is one of the bottom ones; the host stays usable.
 */
@Composable
internal fun BannerView(
    nudge: Nudge,
    step: NudgeStep,
    onClose: () -> Unit,
) {
    // Only the horizontal part of a bottom position is dropped: BOTTOM_LEFT and BOTTOM_RIGHT also
    // go to the bottom centre, and every other position goes to the top centre.
    val atBottom = nudge.position in listOf(NudgePosition.BOTTOM, NudgePosition.BOTTOM_LEFT, NudgePosition.BOTTOM_RIGHT)
    Box(
        modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(8.dp),
        contentAlignment = if (atBottom) Alignment.BottomCenter else Alignment.TopCenter,
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // indexOf compares steps with equals and returns the first match, or -1 when the step
            // is not in nudge.steps.
            NudgeLayoutTemplate(step, NudgeLayoutComponents(nudge, step, nudge.steps.indexOf(step), onClose))
        }
    }
}
