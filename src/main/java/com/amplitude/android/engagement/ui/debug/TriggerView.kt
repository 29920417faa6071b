package com.amplitude.android.engagement.ui.debug

import com.amplitude.android.engagement.types.DebugStatus
import com.amplitude.android.engagement.types.Nudge
import com.amplitude.android.engagement.types.SimpleNudgeTriggerType
import com.amplitude.android.engagement.types.SimulationContext
import com.amplitude.android.engagement.types.TriggerConfig

object TriggerView {

    val matchTypeLabels: Map<String, String> = mapOf(
        "CONTAINS" to "Screen contains",
        "ENDS_WITH" to "Screen ends with",
        "EXACT" to "Screen matches exactly",
        "PATTERN" to "Screen matches pattern",
        "REGEX" to "Screen matches regex",
        "SIMPLE" to "Screen matches",
        "STARTS_WITH" to "Screen starts with",
    )

    fun getStatus(simulationContext: SimulationContext?): DebugStatus {
        // Without a simulation result the state cannot be judged, so it is shown as ERROR.
        if (simulationContext == null) return DebugStatus.ERROR

        val passesTargeting = simulationContext.passesPageTargeting
        val passesPinnedElement = simulationContext.passesPinnedElement
        val shouldHide = simulationContext.shouldTemporarilyHide

        // Screen targeting, pinned element and temporary hiding are checked before the trigger
        // match, so any of them yields WARNING even when the trigger has not matched yet.
        if (!passesTargeting || !passesPinnedElement || shouldHide) {
            return DebugStatus.WARNING
        }

        if (!simulationContext.passesTriggerMatch) {
            return DebugStatus.INFO
        }

        return DebugStatus.SUCCESS
    }

    /**
     * Returns label, detail (event name, selector or duration) and waiting text. The last two may
     * be null.
     */
    fun getReadableTrigger(nudge: Nudge?): Triple<String, String?, String?> {
        // A missing nudge or trigger config is shown the same as an immediate trigger.
        val triggerConfig = nudge?.triggerConfig ?: return Triple("Immediately", null, null)

        return when (triggerConfig) {
            is TriggerConfig.Simple -> when (triggerConfig.type) {
                SimpleNudgeTriggerType.SMART_DELAY -> Triple("Smart delay", null, "Waiting for user activity...")
                SimpleNudgeTriggerType.RAGE_CLICK -> Triple("On rage click", null, "Waiting for user rage click...")
                SimpleNudgeTriggerType.USER_CONFUSION -> Triple("On user confusion", null, "Waiting for user confusion...")
                SimpleNudgeTriggerType.IMMEDIATELY -> Triple("Immediately", null, null)
                SimpleNudgeTriggerType.NONE -> Triple("None", null, "No proactive trigger specified.")
            }
            is TriggerConfig.Event -> Triple("On event tracked", triggerConfig.data.event, "Waiting for event...")
            is TriggerConfig.ElementAppeared -> Triple(
                "When element is visible",
                triggerConfig.data.selector,
                "Waiting for element to become visible...",
            )
            is TriggerConfig.ElementClicked -> Triple(
                "When element is tapped",
                triggerConfig.data.selector,
                "Waiting for element to be tapped...",
            )
            is TriggerConfig.AfterTime -> {
                val duration = triggerConfig.data.value
                val unit = triggerConfig.data.unit
                // With value 5 and unit "minute" this gives "after 5 minutes" and "Triggering
                // after 5m on screen". Every unit other than "minute" is abbreviated as "s".
                Triple(
                    "Time on screen",
                    "after $duration ${unit}s",
                    "Triggering after $duration${if (unit == "minute") "m" else "s"} on screen",
                )
            }
        }
    }

    fun getMessage(status: DebugStatus, simulationContext: SimulationContext?, nudge: Nudge?): Pair<String?, Boolean>? {
        return when (status) {
            DebugStatus.SUCCESS, DebugStatus.ERROR -> null
            DebugStatus.WARNING -> when {
                // Same order as getStatus, so when several checks fail only the first reason is
                // shown.
                simulationContext?.passesPageTargeting == false -> Pair("Screen targeting failed", false)
                simulationContext?.passesPinnedElement == false -> Pair("Pin target element not visible on this screen", false)
                simulationContext?.shouldTemporarilyHide == true -> Pair("Temporarily hidden", false)
                else -> null
            }
            DebugStatus.INFO -> {
                val trigger = getReadableTrigger(nudge)
                // The flag is true only when a waiting text exists, so IMMEDIATELY yields (null,
                // false).
                Pair(trigger.third, trigger.third != null)
            }
        }
    }
}
