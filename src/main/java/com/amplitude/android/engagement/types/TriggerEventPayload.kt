package com.amplitude.android.engagement.types

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * A trigger sent to the JS core from the debug menu: a directed trigger for [nudgeId] (or the
 * nudge passed with it), where it came from, and whether to show the nudge regardless.
 */
@Serializable
data class TriggerEventPayload(
    val nudgeId: Int? = null,
    val directedTrigger: Trigger,
    val source: TriggerSource,
    val overrides: TriggerEventOverrides? = null,
)

@Serializable
data class Trigger(
    val type: TriggerType,
    val data: TriggerData? = null,
)

@Serializable
data class TriggerData(
    val event: String,
    val properties: Map<String, JsonElement> = emptyMap(),
)

@Serializable
enum class TriggerType { ANALYTICS_EVENT, DIRECT }

@Serializable
data class TriggerSource(
    val type: TriggerSourceType,
    val properties: TriggerSourceProperties? = null,
)

@Serializable
enum class TriggerSourceType { TRIGGER, DEBUG }

@Serializable
data class TriggerSourceProperties(val triggerType: TriggerType)

@Serializable
data class TriggerEventOverrides(val forceShow: Boolean = false)
