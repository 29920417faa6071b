package ad.simula.ad.sdk.network

import kotlinx.serialization.Serializable

/**
 * Represents a pending playback verification to be sent later.
 */
@Serializable
data class PendingVerification(
    val serveId: String,
    val sessionId: String,
    val elapsedPlayTime: Double,
    var retryCount: Int,
    var lastAttemptTimestamp: Long,
    val adUnitId: String = "",
)
