/*
 * POSTs to the impression path ending in action and returns its status. It has no blank-id check
 * or catch, so request errors reach the caller.
 */
package ad.simula.ad.sdk.network

internal suspend fun SimulaApiClient.sendImpressionBeaconRequest(
    impressionId: String,
    action: String,
    apiKey: String
): Int {
    val resp = SimulaHttp.request(
        url = "${SimulaHttp.baseUrl}/impressions/$impressionId/$action",
        method = "POST",
        headers = SimulaApiClient.authHeaders(apiKey)
    )
    return resp.code
}
