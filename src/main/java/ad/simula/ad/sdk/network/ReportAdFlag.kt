/*
 * Wraps the flag, plus the note when it has text, in a JSON object and POSTs it to the
 * impression's report path with the API key.
 */
package ad.simula.ad.sdk.network

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Reports an ad with the given flag and an optional note.
 * Network errors are swallowed intentionally.
 */
internal suspend fun SimulaApiClient.reportAdFlag(
    adId: String,
    apiKey: String,
    flag: String,
    note: String?
) {
    // Returns before building the body or sending anything.
    if (adId.isBlank()) return
    try {
        val body = buildJsonObject {
            put("flag", flag)
            // A null, empty or whitespace-only note leaves the key out entirely rather than
            // sending an empty value.
            if (!note.isNullOrBlank()) put("note", note)
        }
        SimulaHttp.request(
            url = "${SimulaHttp.baseUrl}/impressions/$adId/report",
            method = "POST",
            headers = SimulaApiClient.authHeaders(apiKey),
            body = SimulaApiClient.json.encodeToString(body)
        )
    } catch (_: Exception) { /* best-effort */ }
}
