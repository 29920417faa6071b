/*
 * Holds one survey answer as strings tied to a block ID and encodes itself as JSON through the
 * shared json instance, with type always "string".
 */
package com.amplitude.android.engagement.types

import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.utils.json
import kotlinx.serialization.Serializable

@Serializable
internal data class SurveyResponseText(
    override val blockId: String,
    val value: String,
    val stringResponse: String,
) : SurveyResponse() {
    // Serialized, but not part of equals/hashCode/copy
    override val type: String = "string"

    override fun toJSONString(): String? {
        // Any encoding exception is logged as a warning and turned into null, so callers must
        // handle a missing JSON string.
        return try {
            json.encodeToString(serializer(), this)
        } catch (e: Exception) {
            AmplitudeEngagementImpl.logger.warn("Failed to serialize to JSON string: ${e.message}")
            null
        }
    }
}
