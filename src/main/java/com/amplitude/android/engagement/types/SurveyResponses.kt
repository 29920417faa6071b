/*
 * Models survey answers and their JSON. Decoding goes through SurveyResponseSerializer, which
 * reads the object's "type" field to choose a concrete class. Encoding in toJSONString uses that
 * same serializer, which hands each value to its subclass's generated serializer. Every subclass
 * stores its id as uuid but names it "blockId" in JSON.
 */
package com.amplitude.android.engagement.types

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.utils.json
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * An answer to one survey block ([blockId]). Each subclass writes its own [type] field:
 * "number" (emoji, with a stringResponse, or number), "nps", "string", "select", "multiselect".
 */
@Serializable(with = SurveyResponseSerializer::class)
sealed class SurveyResponse {
    /**
     * Each subclass returns its uuid here, through a getter with no backing field, so it is not
     * written a second time.
     */
    abstract val blockId: String
    abstract val type: String

    /**
     * Returns null instead of throwing, after logging a warning, so callers must handle a null
     * result.
     */
    open fun toJSONString(): String? = try {
        json.encodeToString(SurveyResponseSerializer, this)
    } catch (e: Exception) {
        AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
        null
    }
}

/** Picks the subclass by the "type" field, and for "number" by whether a stringResponse is present. */
object SurveyResponseSerializer : JsonContentPolymorphicSerializer<SurveyResponse>(SurveyResponse::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<SurveyResponse> {
        // If the element is not a JSON object, jsonObject throws before any class is chosen.
        val obj = element.jsonObject
        // A missing type, or any value other than the four listed, takes the else branch.
        return when (obj["type"]?.jsonPrimitive?.content) {
            "string" -> SurveyResponseText.serializer()
            "nps" -> SurveyResponseNPS.serializer()
            "select" -> SurveyResponseSelect.serializer()
            "multiselect" -> SurveyResponseMultiSelect.serializer()
            else -> if ((obj["stringResponse"] as? JsonPrimitive)?.isString == true) {
                // For example {"type":"number","value":3,"max":5,"stringResponse":"happy"} picks
                // the emoji class.
                SurveyResponseEmoji.serializer()
            } else {
                // A stringResponse that is absent, JSON null or a number lands here. The field
                // still decodes, but only as a non-string value.
                SurveyResponseNumber.serializer()
            }
        }
    }
}

/**
 * The body property type has a backing field, so it also takes part in serialization.
 */
@Serializable
data class SurveyResponseNumber(
    @SerialName("blockId") val uuid: String,
    val value: Int,
    val max: Int,
    val stringResponse: String? = null,
) : SurveyResponse() {
    override val blockId: String get() = uuid
    override val type: String = "number"
}

/**
 * Has the same fields as the number answer minus stringResponse; only the "type" field tells them
 * apart.
 */
@Serializable
data class SurveyResponseNPS(
    @SerialName("blockId") val uuid: String,
    val value: Int,
    val max: Int,
) : SurveyResponse() {
    override val blockId: String get() = uuid
    override val type: String = "nps"
}

/** One option picked: its [index] in the block's options (the options' count for "other") and label. */
@Serializable
data class SurveyResponseSelect(
    @SerialName("blockId") val uuid: String,
    val index: Int,
    val value: String,
    val otherText: String? = null,
) : SurveyResponse() {
    /**
     * As in each subclass, uuid is serialized under "blockId" and exposed again through this
     * getter.
     */
    override val blockId: String get() = uuid
    override val type: String = "select"
}

/**
 * indexList and textList are separate lists; nothing here checks that their lengths match.
 */
@Serializable
data class SurveyResponseMultiSelect(
    @SerialName("blockId") val uuid: String,
    val indexList: List<Int>,
    val textList: List<String>,
    val otherText: String? = null,
) : SurveyResponse() {
    override val blockId: String get() = uuid
    override val type: String = "multiselect"
}

/**
 * A plain holder, not serializable, with the same fields as a select answer but without a block
 * id.
 */
data class SurveyResponseItem(val index: Int, val label: String, val otherText: String?)

/**
 * The multiselect counterpart, also not serializable.
 */
data class SurveyResponseItems(val indexList: List<Int>, val textList: List<String>, val otherText: String?)
