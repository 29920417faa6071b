/*
 * Stand-in for the CloudX ads SDK (io.cloudx.sdk, not served here): the ad, format, error and
 * listener types that com.melberex calls, written from those callers.
 */
package io.cloudx.sdk

/** The ad formats, each with the size its view takes in dp (full screen for the last two). */
enum class CloudXAdFormat(val widthDp: Int, val heightDp: Int) {
  BANNER(320, 50), MREC(300, 250), INTERSTITIAL(-1, -1), REWARDED(-1, -1)
}

/** One served ad: what the ad unit's entry in the local data says, plus the placement it runs in. */
data class CloudXAd(
  val adUnitId: String,
  val adFormat: CloudXAdFormat,
  val networkName: String,
  val networkPlacement: String?,
  val placement: String?,
  val revenue: Double,
  val adValues: Map<String, String>,
)

enum class CloudXErrorCode(val code: Int) {
  NOT_INITIALIZED(1), INVALID_APP_KEY(2), AD_UNIT_NOT_FOUND(3), AD_NOT_READY(4), NO_ACTIVITY(5)
}

class CloudXError(val code: CloudXErrorCode, val message: String?)

interface CloudXAdListener {
  fun onAdLoaded(ad: CloudXAd)
  fun onAdLoadFailed(adUnitId: String, error: CloudXError)
  fun onAdDisplayed(ad: CloudXAd)
  fun onAdDisplayFailed(ad: CloudXAd, error: CloudXError)
  fun onAdHidden(ad: CloudXAd)
  fun onAdClicked(ad: CloudXAd)
  fun onUserRewarded(ad: CloudXAd, label: String, amount: Int)
}
