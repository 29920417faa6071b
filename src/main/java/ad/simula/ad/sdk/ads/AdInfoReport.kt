/*
 * Forwards report and interest actions from the ad info overlays to SimulaApiClient. The standard
 * and native overlay variants make identical calls, so both reach the client with the same
 * arguments.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.network.SimulaApiClient

/**
 * Report and interest calls made from the ad info overlays.
 */

internal suspend fun reportAdFromAdInfoOverlay(adId: String, flag: String, key: String) {
    // The third argument is always null from these overlays.
    SimulaApiClient.reportAd(adId, flag, null, key)
}

internal suspend fun recordInterestFromAdInfoOverlay(adId: String, value: Int, key: String) {
    SimulaApiClient.recordInterest(adId, value, key)
}

internal suspend fun reportAdFromNativeAdInfoOverlay(adId: String, flag: String, key: String) {
    SimulaApiClient.reportAd(adId, flag, null, key)
}

internal suspend fun recordInterestFromNativeAdInfoOverlay(adId: String, value: Int, key: String) {
    SimulaApiClient.recordInterest(adId, value, key)
}
