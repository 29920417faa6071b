/*
 * Builds a rewarded-ad load request, POSTs it as JSON and maps the decoded reply into a
 * RewardedInitResult. Errors are not caught here, so callers must handle every failure.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.model.AdValue
import ad.simula.ad.sdk.model.SimulaAdContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

internal suspend fun SimulaApiClient.fetchRewardedInit(
    adUnitId: String,
    sessionId: String,
    charId: String,
    charName: String,
    charImage: String,
    charDesc: String,
    context: SimulaAdContext?
): SimulaApiClient.RewardedInitResult {
    // A null context sends a null gameContext rather than failing.
    val body = RewardedInitRequestBody(
        placementId = adUnitId,
        sessionId = sessionId,
        characterId = charId,
        characterName = charName,
        characterImageUrl = charImage,
        characterDescription = charDesc,
        gameContext = context?.toBody()
    )
    val resp = SimulaHttp.request(
        "${SimulaHttp.baseUrl}/load/rewarded",
        method = "POST",
        headers = SimulaApiClient.jsonHeaders(),
        body = SimulaApiClient.json.encodeToString(body)
    )
    // Runs before the blank check, so error statuses go through failHttp and their bodies are
    // never inspected.
    if (!resp.isSuccessful) SimulaApiClient.failHttp(resp)
    // A 2xx reply with a blank body fails with a clear message instead of a decode error.
    if (resp.body.isBlank()) {
        throw Exception("Empty response body")
    }
    val parsed = SimulaApiClient.json.decodeFromString<RewardedInitApiResponse>(resp.body)
    // bidAmt becomes an AdValue estimate, and renderedHtml becomes mraidHtml.
    return SimulaApiClient.RewardedInitResult(
        impressionId = parsed.impressionId,
        iframeUrl = parsed.iframeUrl,
        mraidHtml = parsed.renderedHtml,
        destination = parsed.destination,
        trackingUrl = parsed.trackingUrl,
        adBehavior = parsed.adBehavior.toDomain(),
        valueEstimate = AdValue.fromBidCpm(parsed.bidAmt)
    )
}
