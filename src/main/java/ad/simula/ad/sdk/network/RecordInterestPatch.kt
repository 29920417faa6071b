/*
 * Sends the interest value with a PATCH, putting both the id and the value in the URL and passing
 * no body argument.
 */
package ad.simula.ad.sdk.network

/**
 * Sends an interest signal for an impression. Skipped for a blank impression
 * ID; network errors are swallowed.
 */
internal suspend fun SimulaApiClient.recordInterestPatch(
    impressionId: String,
    interest: Int,
    apiKey: String
) {
    // A blank id would leave an empty path segment, so no request is made.
    if (impressionId.isBlank()) return
    try {
        SimulaHttp.request(
            url = "${SimulaHttp.baseUrl}/impressions/$impressionId/interest?interest=$interest",
            method = "PATCH",
            headers = SimulaApiClient.authHeaders(apiKey)
        )
    } catch (_: Exception) { /* best-effort */ }
}
