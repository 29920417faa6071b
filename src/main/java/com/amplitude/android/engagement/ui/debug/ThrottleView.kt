/*
 * Works out and draws the throttling section of the debug panel. The ThrottleView object holds a
 * pure status mapping. The composable of the same name reads the bypass flag from the simulation
 * context, passes it to that mapping, and lays out a collapsible row with a note and a bypass
 * switch. The switch reads its checked state only from the simulation context and writes through
 * engagement.toggleBypassCustomThrottles, so the view keeps no state of its own.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme

private val infoIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Info,
        contentDescription = "Info",
        modifier = Modifier.size(16.dp),
        tint = DebugTheme.monochromePlus05,
    )
}

/**
 * The throttles' status: ERROR without a simulation, SUCCESS while the nudge shows or custom
 * throttles are bypassed, else INFO (a custom throttle may hold the nudge back).
 */
object ThrottleView {
    /**
     * Order matters: a missing context gives ERROR even while the nudge renders or bypass is on.
     * For example, with a context present, no rendering and bypass false, the result is INFO.
     */
    fun getStatus(
        simulationContext: SimulationContext?,
        isNudgeRendering: Boolean,
        bypassCustomThrottles: Boolean,
    ): DebugStatus =
        when {
            simulationContext == null -> DebugStatus.ERROR
            isNudgeRendering || bypassCustomThrottles -> DebugStatus.SUCCESS
            else -> DebugStatus.INFO
        }
}

/**
 * The throttle row: its status, a note, and a switch that bypasses custom throttles in this
 * preview (the JS core flips it and reports it back in the simulation context).
 */
@Composable
internal fun ThrottleView(
    nudge: Nudge?,
    simulationContext: SimulationContext?,
    engagement: AmplitudeEngagementImpl,
    isNudgeRendering: Boolean,
) {
    // A missing context reads as not bypassed, so the switch shows off while getStatus reports
    // ERROR.
    val bypass = simulationContext?.bypassCustomThrottles ?: false
    val status = ThrottleView.getStatus(simulationContext, isNudgeRendering, bypass)
    CollapsibleRow(title = "Throttling", status = status) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                infoIcon()
                // Half of smallGaps separates the icon from its note.
                Spacer(Modifier.width(DebugTheme.smallGaps / 2))
                StyledLimitText(
                    if (nudge == null) "No nudge to throttle" else "Custom throttles can delay or skip this nudge",
                )
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Weight 1 makes the label take the remaining width, which pushes the switch to
                // the row's end.
                Text("Bypass custom throttles", modifier = Modifier.weight(1f), color = DebugTheme.monochromePlus05, fontSize = DebugTheme.fontSizeMedium)
                // The new checked value is ignored and a toggle is requested instead. The switch
                // only moves once a simulation context arrives with the changed
                // bypassCustomThrottles.
                Switch(checked = bypass, onCheckedChange = { engagement.toggleBypassCustomThrottles() })
            }
        }
    }
}
