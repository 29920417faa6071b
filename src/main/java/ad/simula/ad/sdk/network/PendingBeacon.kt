package ad.simula.ad.sdk.network

import kotlinx.serialization.Serializable

/**
 * Represents a pending impression beacon to be sent later.
 */
@Serializable
data class PendingBeacon(
    val impressionId: String,
    val action: String,
    var retryCount: Int = 0,
    var lastAttemptTimestamp: Long = 0,
)
