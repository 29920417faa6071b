/*
 * Lifecycle callbacks for one rewarded ad, covering display, click, impression, reward outcome,
 * close and paid value. Watch time arrives as fractional seconds.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.model.AdValue

/**
 * Internal rewarded ad callbacks.
 *
 * [onClose] carries whether the ad completed and how long the viewer actually
 * watched, so callers can distinguish completed from closed-early.
 */
internal interface RewardedCallbacks {
    fun onDisplayed()
    fun onClicked()
    fun onImpression()
    /** Reports whether the reward was earned and how long the viewer watched. */
    fun onRewardCompleted(
        earned: Boolean,
        elapsedPlayTimeSeconds: Double,
    )
    /**
     * Carries the same earned flag and watch time as onRewardCompleted.
     */
    fun onClose(
        earned: Boolean,
        elapsedPlayTimeSeconds: Double,
    )
    fun onPaid(adValue: AdValue)
}
