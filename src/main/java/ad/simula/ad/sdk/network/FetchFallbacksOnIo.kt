/*
 * Sends a GET for one impression's fallback ads, decodes the JSON reply and turns each usable
 * entry into a SimulaApiClient.FallbackAd, with blank strings treated as absent.
 */
package ad.simula.ad.sdk.network

/** Loads the fallback ads for an impression; any failure yields an empty list. */
internal suspend fun fetchFallbacksOnIo(impressionId: String): List<SimulaApiClient.FallbackAd> {
    val response = try {
        SimulaHttp.request(
            url = "${SimulaHttp.baseUrl}/load/fallbacks/$impressionId",
            method = "GET",
            headers = SimulaApiClient.jsonHeaders(),
        )
    } catch (_: Exception) {
        return emptyList()
    }

    // A non-success status gives the same empty list as a server with no fallbacks, so callers
    // cannot tell the two apart.
    if (!response.isSuccessful) return emptyList()

    return try {
        val parsed = SimulaApiClient.json.decodeFromString<FallbackAdsApiResponse>(response.body)
        // Entries with neither usable HTML nor an iframe URL are dropped.
        parsed.ads.mapNotNull { raw ->
            val html = raw.html?.takeIf { it.isNotBlank() }
            val iframe = raw.iframeUrl?.takeIf { it.isNotBlank() }
            // Blank values become null first, so an entry with html "  " and a set iframeUrl is
            // kept with html null.
            if (html == null && iframe == null) null
            else SimulaApiClient.FallbackAd(
                adId = raw.adId,
                iframeUrl = iframe,
                html = html,
            )
        }
    } catch (_: Exception) {
        // One decode failure discards the whole list, including entries that were valid.
        emptyList()
    }
}
