/*
 * Requests a native ad for one position, sending session, ad unit, optional context, width, theme
 * and optional character fields, then maps the reply to a NativeAdResult. Errors are thrown to the
 * caller and are never turned into an empty result.
 */
package ad.simula.ad.sdk.network

import ad.simula.ad.sdk.model.AdValue
import ad.simula.ad.sdk.model.SimulaAdContext
import kotlinx.serialization.encodeToString

suspend fun loadNative(
    position: Int,
    sessionId: String,
    adUnitId: String,
    context: SimulaAdContext?,
    width: String,
    theme: String,
    charId: String?,
    charName: String?,
    charDesc: String?,
): SimulaApiClient.NativeAdResult {
    // Unlike the interstitial request, this body carries no device capabilities and no character
    // image, and every character field may be null.
    val response = SimulaHttp.request(
        url = "${SimulaHttp.baseUrl}/load/native",
        method = "POST",
        headers = SimulaApiClient.jsonHeaders(),
        body = SimulaApiClient.json.encodeToString(
            NativeAdRequestBody(
                position = position,
                sessionId = sessionId,
                adUnitId = adUnitId,
                context = context?.toBody(),
                width = width,
                theme = theme,
                charId = charId,
                charName = charName,
                charDesc = charDesc,
            )
        ),
    )

    // A 401 is checked before the generic status check. An unknown session therefore surfaces as
    // an IllegalArgumentException that callers can tell apart from other HTTP errors.
    if (response.code == 401) {
        throw IllegalArgumentException("Invalid or unknown session for native ad (HTTP 401).")
    }

    if (!response.isSuccessful) SimulaApiClient.failHttp(response)
    if (response.body.isBlank()) throw Exception("Empty response body")

    val parsed = SimulaApiClient.json.decodeFromString<NativeAdApiResponse>(response.body)
    // impressionId defaults to empty, the other fields are copied as decoded, and the bid amount
    // becomes an AdValue through fromBidCpm.
    return SimulaApiClient.NativeAdResult(
        impressionId = parsed.impressionId.orEmpty(),
        adInserted = parsed.adInserted,
        adFormat = parsed.adFormat,
        iframeUrl = parsed.iframeUrl,
        renderedHtml = parsed.renderedHtml,
        destination = parsed.destination,
        trackingUrl = parsed.trackingUrl,
        adValue = AdValue.fromBidCpm(parsed.bidAmt),
    )
}
