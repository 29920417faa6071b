/*
 * Records a click with an authenticated POST and returns nothing, whether the request succeeds or
 * fails.
 */
package ad.simula.ad.sdk.network

internal suspend fun SimulaApiClient.trackClickRequest(impressionId: String, apiKey: String) {
    // A blank id would make an empty path segment, so it is skipped.
    if (impressionId.isBlank()) {
        return
    }
    try {
        SimulaHttp.request(
            url = "${SimulaHttp.baseUrl}/impressions/$impressionId/click",
            method = "POST",
            headers = SimulaApiClient.authHeaders(apiKey)
        )
    } catch (_: Exception) {
        // best-effort, do not fail
    }
}
