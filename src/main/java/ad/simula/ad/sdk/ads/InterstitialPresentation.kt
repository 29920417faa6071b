package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

/** One loaded interstitial with the host's callbacks, as InterstitialHandoff passes it on. */
internal class InterstitialPresentation(
    val ad: SimulaApiClient.AdLoadResult,
    val callbacks: InterstitialCallbacks,
)
