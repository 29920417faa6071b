/*
 * Sends a telemetry payload with the caller's API key and returns the HTTP status, so callers can
 * tell a rejected event from one that never arrived.
 */
package ad.simula.ad.sdk.network

/**
 * Posts the given body to /telemetry/events. Best-effort — any failure is
 * swallowed and reported as -1.
 */
internal suspend fun SimulaApiClient.postTelemetryEvents(apiKey: String, body: String): Int {
    return try {
        val resp = SimulaHttp.request(
            "${SimulaHttp.baseUrl}/telemetry/events",
            "POST",
            SimulaApiClient.authHeaders(apiKey),
            body,
            false
        )
        // Non-2xx codes are returned as they are, not turned into -1.
        resp.code
    } catch (_: Exception) {
        // swallow — see kdoc above
        -1
    }
}
