/*
 * Requests an interstitial ad by POSTing ad unit, session, character fields, optional context and
 * the device's current capabilities, then maps the decoded reply to an AdLoadResult. An HTTP
 * failure goes to SimulaApiClient.failHttp, and a blank body throws.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.model.AdValue
import ad.simula.ad.sdk.model.SimulaAdContext
import kotlinx.serialization.encodeToString

suspend fun loadAd(
    adUnitId: String,
    sessionId: String,
    charId: String,
    charName: String,
    charImage: String,
    charDesc: String,
    context: SimulaAdContext?,
): SimulaApiClient.AdLoadResult {
    // currentDeviceCapabilities is read on every call, so each request reports the state at the
    // time of that load.
    val body = AdLoadRequestBody(
        adUnitId = adUnitId,
        sessionId = sessionId,
        charId = charId,
        charName = charName,
        charImage = charImage,
        charDesc = charDesc,
        context = context?.toBody(),
        sdkDeviceCapabilities = currentDeviceCapabilities(),
    )

    val response = SimulaHttp.request(
        url = "${SimulaHttp.baseUrl}/load/interstitial",
        method = "POST",
        headers = SimulaApiClient.jsonHeaders(),
        body = SimulaApiClient.json.encodeToString(body),
    )

    if (!response.isSuccessful) SimulaApiClient.failHttp(response)
    if (response.body.isBlank()) throw Exception("Empty response body")

    val parsed = SimulaApiClient.json.decodeFromString<AdLoadApiResponse>(response.body)
    return SimulaApiClient.AdLoadResult(
        impressionId = parsed.impressionId.orEmpty(),
        adInserted = parsed.adInserted,
        adUnitId = parsed.adUnitId,
        destination = parsed.destination,
        renderedFormat = parsed.renderedFormat,
        trackingUrl = parsed.trackingUrl,
        renderedHtml = parsed.renderedHtml,
        adBehavior = parsed.adBehavior.toDomain(),
        creative = parsed.creative.toDomain(),
        experiment = parsed.experiment.toDomain(),
        adValue = AdValue.fromBidCpm(parsed.bidAmt),
    )
}
