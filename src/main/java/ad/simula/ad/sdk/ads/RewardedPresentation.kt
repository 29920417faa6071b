/*
 * One loaded rewarded ad as the full-screen activity plays it: the creative, its behaviour and
 * callbacks, and the play time and reward flag the screen updates.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.model.AdBehavior
import ad.simula.ad.sdk.model.AdValue

internal class RewardedPresentation(
    val impressionId: String,
    val iframeUrl: String?,
    val mraidHtml: String?,
    val destination: String,
    val trackingUrl: String?,
    val adBehavior: AdBehavior?,
    val valueEstimate: AdValue?,
    val callbacks: RewardedCallbacks,
) {
    var rewardEarned: Boolean = false
    var accumulatedPlayTimeMs: Long = 0L
}
