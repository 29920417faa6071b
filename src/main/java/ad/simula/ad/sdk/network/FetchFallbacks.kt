package ad.simula.ad.sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns the fallback ad candidates for a given impression. Failures resolve to an
 * empty list rather than throwing.
 */
suspend fun fetchFallbacks(impressionId: String): List<SimulaApiClient.FallbackAd> =
    withContext(Dispatchers.IO) { fetchFallbacksOnIo(impressionId) }
