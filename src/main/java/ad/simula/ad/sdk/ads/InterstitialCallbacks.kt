/*
 * Declares the events an interstitial reports to its host: impression, revenue, click, content
 * display and close.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.model.AdValue

/**
 * Monetization + lifecycle callbacks for an interstitial.
 */
interface InterstitialCallbacks {
    /** An impression was recorded. */
    fun onImpression()

    /** Ad revenue. */
    fun onPaid(adValue: AdValue)

    fun onClicked()

    /** The creative's visual content appeared. */
    fun onDisplayed()

    fun onClosed()
}
