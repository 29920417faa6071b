/*
 * Stacks three debug control views for the simulated nudge (limits, triggers and throttling) with
 * dividers between them. Each view reads simulationContext.value during composition, so the
 * section recomposes when that state changes. Trigger actions go to the engagement instance, and
 * onDismiss is the completion callback.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SimulationContext

internal class NudgeControlsSection(
    private val simulatedNudge: Nudge?,
    private val isNudgeRendering: Boolean,
    private val onClose: (Boolean) -> Unit,
    private val engagement: AmplitudeEngagementImpl,
    private val simulationContext: State<SimulationContext?>,
    private val onDismiss: (() -> Unit)?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Restart calls onClose with true. The caller decides what that flag means.
        LimitView(
            nudge = simulatedNudge,
            simulationContext = simulationContext.value,
            isNudgeRendering = isNudgeRendering,
            restartAction = { onClose(true) },
        )

        HorizontalDivider()

        // Both trigger paths call onDismiss when the engine's callback fires. If onDismiss is
        // null, the callback does nothing.
        TriggerView(
            nudge = simulatedNudge,
            context = simulationContext.value,
            onTriggerAnalyticsEvent = {
                engagement.triggerAnalyticsEvent(
                    it,
                    callback = { onDismiss?.invoke() },
                )
            },
            onTriggerNone = {
                engagement.triggerNone(
                    it,
                    callback = { onDismiss?.invoke() },
                )
            },
        )

        HorizontalDivider()

        // Unlike the views above, this view gets the engagement instance itself rather than
        // callbacks.
        ThrottleView(
            nudge = simulatedNudge,
            simulationContext = simulationContext.value,
            engagement = engagement,
            isNudgeRendering = isNudgeRendering,
        )
    }
}
