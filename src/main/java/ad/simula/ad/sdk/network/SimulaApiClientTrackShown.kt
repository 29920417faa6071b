/*
 * Reports an impression as shown with an authenticated POST that has no body, run on the IO
 * dispatcher, and drops any exception.
 */
package ad.simula.ad.sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * POST https://[SIMULA_API_WORKER_URL]/impressions/{impressionId}/shown
 *
 * Fire-and-forget: errors are swallowed.
 */
internal suspend fun trackShown(impressionId: String, apiKey: String) =
  withContext(Dispatchers.IO) {
    // A blank id returns before any request is made, so no URL with an empty path segment is
    // built.
    if (impressionId.isBlank()) return@withContext
    try {
      val url = "${SimulaHttp.baseUrl}/impressions/$impressionId/shown"
      SimulaHttp.request(
        url = url,
        method = "POST",
        headers = SimulaApiClient.authHeaders(apiKey),
      )
    } catch (e: Exception) {
      // ignore
    }
    Unit
  }
