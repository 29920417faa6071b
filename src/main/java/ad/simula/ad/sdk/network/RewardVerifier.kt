/*
 * What RewardVerificationQueue verifies against, its server implementation, the backoff between
 * attempts and which failures are final.
 */
package ad.simula.ad.sdk.network

import kotlinx.serialization.SerializationException

/** Verifies one reward; returns the server's token, throws when not verified. */
internal interface RewardVerifier {
    suspend fun verify(serveId: String, sessionId: String, elapsedPlayTime: Double, adUnitId: String): String
}

/** The server refused the reward; asking again gives the same answer. */
internal class RewardNotVerifiedException(serveId: String) : Exception("Reward not verified for serve $serveId")

/** verifyReward against the API. An already-verified serve (409) has no token and yields its serveId. */
internal object DefaultRewardVerifier : RewardVerifier {
    override suspend fun verify(serveId: String, sessionId: String, elapsedPlayTime: Double, adUnitId: String): String {
        val resp = verifyReward(serveId, sessionId, elapsedPlayTime, adUnitId)
        if (!resp.verified) throw RewardNotVerifiedException(serveId)
        return resp.token ?: serveId
    }
}

/** 0 for a first attempt, then 5 s doubling per retry, at most 10 minutes. */
internal fun rewardVerificationBackoffMs(retryCount: Int): Long =
    if (retryCount <= 0) 0L else minOf(5_000L shl minOf(retryCount - 1, 10), 600_000L)

private val httpStatus = Regex("HTTP error! status: (\\d+)")

/** Final: a refusal, a malformed reply, or a 4xx other than 408 and 429. Network errors and 5xx are retried. */
internal fun isPermanentVerificationError(e: Exception): Boolean {
    if (e is RewardNotVerifiedException || e is SerializationException) return true
    val code = e.message?.let { httpStatus.find(it) }?.groupValues?.get(1)?.toInt() ?: return false
    return code in 400..499 && code != 408 && code != 429
}
