/*
 * Stand-in for the CloudX ads SDK (io.cloudx.sdk, not served here): what a banner or MREC view and
 * a full-screen ad share: the ad unit's request settings and the entry its last load found.
 */
package io.cloudx.sdk

import org.json.JSONObject

class CloudXAdRequest internal constructor(val adUnitId: String, val adFormat: CloudXAdFormat) {
  var placement: String? = null
  var customData: String? = null
  val extraParameters = mutableMapOf<String, String?>()
  internal var unit: JSONObject? = null

  /** The served ad, or null before a load finds the ad unit (and after the ad is used up). */
  val ad: CloudXAd?
    get() = unit?.let {
      val values = it.optJSONObject("values") ?: JSONObject()
      CloudXAd(adUnitId, adFormat, it.getString("network"), it.optString("networkPlacement").ifEmpty { null },
        placement, it.optDouble("revenue", 0.0), values.keys().asSequence().associateWith(values::getString))
    }

  /** Looks the ad unit up in the local data and tells the listener what it found. */
  internal fun load(listener: CloudXAdListener) {
    val found = CloudX.adUnit(adUnitId, adFormat)
    unit = found as? JSONObject
    CloudX.log(CloudXLogLevel.DEBUG, "load ${adFormat.name} $adUnitId: ${if (found is CloudXError) found.message else "loaded"}")
    ad?.let(listener::onAdLoaded) ?: listener.onAdLoadFailed(adUnitId, found as CloudXError)
  }
}
