/*
 * Builds the debug panel's details tab as four stacked sections: a guide/survey picker row,
 * read-only details about the simulated step, user and screen, debug controls for limits, triggers
 * and throttling, and an advanced pin-debugging toggle. All state comes from the nullable
 * simulation context and the engagement instance, and user actions are passed back up through the
 * callbacks rather than handled here.
 */
package com.amplitude.android.engagement.ui.debug

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.ui.theme.DebugTheme

@Composable
fun DebugDetailsTabContent(
    engagement: AmplitudeEngagementImpl,
    context: SimulationContext?,
    currentNudgeTitle: String,
    repositionPinsPeriodically: Boolean,
    onOpenGuideSurveyPicker: () -> Unit,
    onClose: (Boolean) -> Unit,
    onDismiss: (() -> Unit)? = null,
    onPinRepositionToggleChanged: ((Boolean) -> Unit)? = null
) {
    val simulatedNudge = context?.simulatedNudge
    // True when the engagement holds an active view manager under the simulated nudge's variant
    // id; the limit and throttle views both receive this flag.
    val isNudgeRendering = engagement.activeNudgeViewManagers.containsKey(simulatedNudge?.variantId)

    // MARK: - Guide/Survey Section
    DebugSection(title = "GUIDE / SURVEY") {
        InfoCard {
            SelectableRow(
                text = currentNudgeTitle,
                modifier = Modifier.clickable { onOpenGuideSurveyPicker() },
                showChevron = true
            )
        }
    }

    Spacer(modifier = Modifier.height(24.dp))

    // MARK: - Details Section
    DebugSection(title = "DETAILS") {
        InfoCard {
            // The step index is zero-based, so index 1 in a three-step nudge shows "2 of 3"; a
            // missing index counts as 0, and no simulated nudge shows "-".
            DebugInfoRow("Step", simulatedNudge?.let {
                "${(context?.currentStepIndex ?: 0) + 1} of ${it.steps.size}"
            } ?: "-", true, DebugTheme.monochromeBase)
            DebugHorizontalDivider()
            DebugInfoRow("User", context?.endUser?.userId ?: "No user", color = DebugTheme.monochromeBase)
            DebugHorizontalDivider()
            DebugInfoRow("Screen", context?.screen ?: "No screen detected", color = DebugTheme.monochromeBase)
        }
    }

    Spacer(modifier = Modifier.height(DebugTheme.mediumGaps))

    // MARK: - Debug Section
    DebugSection(title = "DEBUG") {
        InfoCard {
            // Limit View
            LimitView(simulatedNudge, context, isNudgeRendering) {
                // Hitting the limit control closes the panel, always passing true to the close
                // callback.
                onClose(true)
            }

            HorizontalDivider()

            // Trigger View
            TriggerView(simulatedNudge, context,
                { nudge ->
                    // The nudge's event is sent to the engagement as a directed trigger first, and
                    // only then is the panel dismissed, if a dismiss callback was given; a nudge
                    // without a trigger follows the same order.
                    triggerAnalyticsEvent(engagement, nudge) {}
                    onDismiss?.invoke()
                },
                { nudge ->
                    triggerNone(engagement, nudge) {}
                    onDismiss?.invoke()
                })

            HorizontalDivider()

            // Throttle View
            ThrottleView(simulatedNudge, context, engagement, isNudgeRendering)
        }
    }

    Spacer(modifier = Modifier.height(DebugTheme.mediumGaps))

    // MARK: - Advanced Section
    DebugSection(title = "ADVANCED") {
        InfoCard {
            // When no toggle callback is supplied, changes to the toggle are ignored.
            PinDebuggingView(repositionPinsPeriodically) {
                onPinRepositionToggleChanged?.invoke(it)
            }
        }
    }
}
