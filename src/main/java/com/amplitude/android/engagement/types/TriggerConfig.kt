/*
 * Represents when a nudge shows as a sealed type and converts it to and from a flat JSON object by
 * hand. Decoding reads "type": the four data-carrying names decode "data" with their nested
 * serializer, and any other name maps to SimpleNudgeTriggerType. Encoding reverses this and omits
 * "data" for simple triggers. Both directions cast to the Json encoder and decoder, so this
 * serializer works with the Json format only.
 */
package com.amplitude.android.engagement.types

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * When a nudge shows. JSON: {"type": "immediately" | "smart_delay" | "rage_click" |
 * "user_confusion" | "none"} or {"type": "event" | "element_appeared" | "element_clicked" |
 * "after_time", "data": {...}}.
 */
@Serializable(with = TriggerConfigSerializer::class)
sealed class TriggerConfig {
    /**
     * The subclasses are not themselves serializable; everything goes through
     * TriggerConfigSerializer.
     */
    data class Simple(val type: SimpleNudgeTriggerType) : TriggerConfig()
    data class Event(val data: EventData) : TriggerConfig()
    data class ElementAppeared(val data: ElementData) : TriggerConfig()
    data class ElementClicked(val data: ElementData) : TriggerConfig()
    data class AfterTime(val data: AfterTimeData) : TriggerConfig()

    /**
     * The event name sits inside "data", as {"event": "..."}.
     */
    @Serializable
    data class EventData(val event: String)

    /**
     * ElementAppeared and ElementClicked share this shape.
     */
    @Serializable
    data class ElementData(val selector: String)

    /** [unit] is "second" or "minute". */
    @Serializable
    data class AfterTimeData(val value: Int, val unit: String = "second")
}

/**
 * Decoded names are upper-cased and encoded names lower-cased, so "rage_click" maps to RAGE_CLICK
 * and back.
 */
@Serializable
enum class SimpleNudgeTriggerType { SMART_DELAY, RAGE_CLICK, USER_CONFUSION, IMMEDIATELY, NONE }

object TriggerConfigSerializer : KSerializer<TriggerConfig> {
    /**
     * The descriptor only names the type and declares no elements, since both directions work on
     * whole JSON elements.
     */
    override val descriptor = buildClassSerialDescriptor("TriggerConfig")

    override fun deserialize(decoder: Decoder): TriggerConfig {
        // Any decoder other than Json's fails this cast with ClassCastException.
        val input = decoder as JsonDecoder
        val obj = input.decodeJsonElement().jsonObject
        // A missing "data" becomes an empty object. Each data class has a required field, so a
        // data-carrying type without data still fails, inside the nested decoder.
        val data = obj["data"] ?: JsonObject(emptyMap())
        // getValue throws if "type" is missing. In the else branch an unknown name makes valueOf
        // throw IllegalArgumentException, and uppercase() is locale-independent.
        return when (val type = obj.getValue("type").jsonPrimitive.content) {
            "event" -> TriggerConfig.Event(input.json.decodeFromJsonElement(TriggerConfig.EventData.serializer(), data))
            "element_appeared" -> TriggerConfig.ElementAppeared(input.json.decodeFromJsonElement(TriggerConfig.ElementData.serializer(), data))
            "element_clicked" -> TriggerConfig.ElementClicked(input.json.decodeFromJsonElement(TriggerConfig.ElementData.serializer(), data))
            "after_time" -> TriggerConfig.AfterTime(input.json.decodeFromJsonElement(TriggerConfig.AfterTimeData.serializer(), data))
            else -> TriggerConfig.Simple(SimpleNudgeTriggerType.valueOf(type.uppercase()))
        }
    }

    /**
     * Output matches what deserialize accepts, so a value survives a round trip.
     */
    override fun serialize(encoder: Encoder, value: TriggerConfig) {
        val output = encoder as JsonEncoder
        // For example, a Simple of USER_CONFUSION gives "user_confusion" with null data.
        val (type, data) = when (value) {
            is TriggerConfig.Simple -> value.type.name.lowercase() to null
            is TriggerConfig.Event -> "event" to output.json.encodeToJsonElement(TriggerConfig.EventData.serializer(), value.data)
            is TriggerConfig.ElementAppeared -> "element_appeared" to output.json.encodeToJsonElement(TriggerConfig.ElementData.serializer(), value.data)
            is TriggerConfig.ElementClicked -> "element_clicked" to output.json.encodeToJsonElement(TriggerConfig.ElementData.serializer(), value.data)
            is TriggerConfig.AfterTime -> "after_time" to output.json.encodeToJsonElement(TriggerConfig.AfterTimeData.serializer(), value.data)
        }
        // listOfNotNull drops the data pair for simple triggers, giving {"type":"none"} rather
        // than a null "data".
        output.encodeJsonElement(JsonObject(listOfNotNull("type" to JsonPrimitive(type), data?.let { "data" to it }).toMap()))
    }
}
