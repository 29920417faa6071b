/*
 * Shared pieces of the Simula API calls: the JSON format, the headers, HTTP failure mapping,
 * session creation, the members the ad-info overlays call, and the results the calls return.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.ads.SimulaAdError
import ad.simula.ad.sdk.model.AdBehavior
import ad.simula.ad.sdk.model.AdExperiment
import ad.simula.ad.sdk.model.AdValue
import ad.simula.ad.sdk.model.Creative
import kotlinx.serialization.json.Json

object SimulaApiClient {
    /** Unknown keys are skipped; null and default values are sent. */
    val json: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    internal fun jsonHeaders(): Map<String, String> = buildMap {
        put("Content-Type", "application/json")
        SimulaUserAgent.value?.let { put("User-Agent", it) }
        SimulaDeviceId.value?.let { put("X-Device-Id", it) }
    }

    internal fun authHeaders(apiKey: String): Map<String, String> = jsonHeaders() + ("Authorization" to "Bearer $apiKey")

    /** 404 means the ad unit is unknown; any other failure carries its status. */
    internal fun failHttp(resp: SimulaHttp.Resp): Nothing {
        if (resp.code == 404) throw SimulaAdError.AdUnitNotFound
        throw Exception("HTTP error! status: ${resp.code}")
    }

    /** Opens a session for [apiKey] and returns its id; any failure throws. */
    internal suspend fun createSession(apiKey: String): String {
        val resp = SimulaHttp.request("${SimulaHttp.baseUrl}/session", "POST", authHeaders(apiKey))
        if (!resp.isSuccessful) failHttp(resp)
        return json.decodeFromString<SessionApiResponse>(resp.body).sessionId
    }

    internal suspend fun reportAd(adId: String, flag: String, note: String?, apiKey: String) =
        reportAdFlag(adId, apiKey, flag, note)

    internal suspend fun recordInterest(adId: String, value: Int, apiKey: String) =
        recordInterestPatch(adId, value, apiKey)

    data class FallbackAd(val adId: String, val iframeUrl: String?, val html: String?)

    data class MinigameResult(val kickerId: String, val serveId: String, val iframeUrl: String)

    data class RewardedInitResult(
        val impressionId: String,
        val iframeUrl: String?,
        val mraidHtml: String?,
        val destination: String?,
        val trackingUrl: String?,
        val adBehavior: AdBehavior?,
        val valueEstimate: AdValue?,
    )

    data class AdLoadResult(
        val impressionId: String,
        val adInserted: Boolean,
        val adUnitId: String?,
        val destination: String?,
        val renderedFormat: String?,
        val trackingUrl: String?,
        val renderedHtml: String?,
        val adBehavior: AdBehavior?,
        val creative: Creative?,
        val experiment: AdExperiment?,
        val adValue: AdValue?,
    )

    data class NativeAdResult(
        val impressionId: String,
        val adInserted: Boolean,
        val adFormat: String?,
        val iframeUrl: String?,
        val renderedHtml: String?,
        val destination: String?,
        val trackingUrl: String?,
        val adValue: AdValue?,
    )
}
