/*
 * Shows read-only rows for the nudge kind and title, step progress, user id and screen. Each row
 * falls back to placeholder text when data is missing. The rows read simulationContext.value, so
 * they recompose as the context changes.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SimulationContext

internal class NudgeInfoSection(
    private val simulatedNudge: Nudge?,
    private val simulationContext: State<SimulationContext?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Any type other than SURVEY is labelled Guide, and so is a null nudge.
        val nudgeType =
            simulatedNudge
                ?.type
                ?.name
        // The row label shows the nudge kind, the value its title
        InfoRow(
            label = if (nudgeType == "SURVEY") "Survey" else "Guide",
            value = simulatedNudge?.title ?: "No nudge available",
        )
        DebugHorizontalDivider()

        // The index is zero-based. For example, index 1 of 3 steps shows 2/3, and with no context
        // and no nudge the row shows 1/1.
        val currentStepIndex = simulationContext.value?.currentStepIndex ?: 0
        val stepCount =
            simulatedNudge
                ?.steps
                ?.size
                ?: 1
        InfoRow(
            label = "Step",
            value = "${currentStepIndex + 1}/$stepCount",
        )
        DebugHorizontalDivider()

        InfoRow(
            label = "User",
            value = simulationContext.value?.endUser?.userId ?: "No user",
        )
        DebugHorizontalDivider()

        InfoRow(
            label = "Screen",
            value = simulationContext.value?.screen ?: "No screen detected",
        )
    }
}
