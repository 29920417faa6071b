/*
 * Marks an impression as seen with an authenticated POST. It skips blank ids and ignores request
 * errors, as the click tracker does.
 */
package ad.simula.ad.sdk.network

internal suspend fun SimulaApiClient.trackImpressionRequest(impressionId: String, apiKey: String) {
    if (impressionId.isBlank()) {
        return
    }
    try {
        SimulaHttp.request(
            url = "${SimulaHttp.baseUrl}/impressions/$impressionId/seen",
            method = "POST",
            headers = SimulaApiClient.authHeaders(apiKey)
        )
    } catch (e: Exception) {
        // best-effort, do not fail
    }
}
