/*
 * Models the fallback-ad flow as one of four states. Showing carries the fetched ads and the index
 * of the ad on screen.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

/** Phases of the fallback-ad flow. */
private sealed interface FallbackPhase {
    data object Fetching : FallbackPhase
    data class Showing(val ads: List<SimulaApiClient.FallbackAd>, val index: Int) : FallbackPhase
    data object Content : FallbackPhase
    data object Done : FallbackPhase
}
