package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * What a preview (debug session) reports: the nudge it shows, the step, the user and screen, and
 * which of the show conditions pass.
 */
@Serializable
data class SimulationContext(
    val simulatedNudge: Nudge? = null,
    val currentStepIndex: Int = 0,
    val endUser: SimulationEndUser? = null,
    val screen: String? = null,
    val passesPageTargeting: Boolean = true,
    val passesPinnedElement: Boolean = true,
    val shouldTemporarilyHide: Boolean = false,
    val passesTriggerMatch: Boolean = true,
    val passesSnoozedConditions: Boolean = true,
    val passesCooldown: Boolean = true,
    val bypassCustomThrottles: Boolean = false,
) {
    /** True when the current step is anchored to a host element (a pin or a tooltip). */
    fun isAnchorableStep(): Boolean =
        simulatedNudge?.steps?.getOrNull(currentStepIndex)?.formFactor.let { it is PinFormFactor || it is TooltipFormFactor }
}

@Serializable
data class SimulationEndUser(
    val userId: String? = null,
    val deviceId: String? = null,
    val userProperties: Map<String, JsonElement>? = null,
)
