package com.amplitude.android.engagement.types

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.utils.json
import kotlinx.serialization.Serializable

/**
 * Represents an emoji/rating response to a survey question
 */
@Serializable
public data class SurveyResponseEmoji(
    override val blockId: String,
    public val value: Int,
    public val max: Int,
    public val stringResponse: String,
) : SurveyResponse() {
    /**
     * Emoji responses report the type "number", the same type label as numeric responses.
     */
    override val type: String = "number"

    /**
     * Converts the SurveyResponseEmoji to its JSON string representation.
     * @return The JSON string representation of this response, or null if serialization fails
     */
    override fun toJSONString(): String? {
        return try {
            // Any serialization exception is caught here, so this method returns null rather than
            // throwing.
            json.encodeToString(serializer(), this)
        } catch (e: Exception) {
            // Callers must treat null as a failed encode; only the exception message is logged.
            AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }
    }
}
