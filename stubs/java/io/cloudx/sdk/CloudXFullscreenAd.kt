/*
 * Stand-in for the CloudX ads SDK (io.cloudx.sdk, not served here): an interstitial or rewarded ad.
 * show puts the ad unit's creative over the activity's content; a tap on it is a click, its Close
 * button hides it (granting the unit's reward, if it has one, first). A shown ad is used up.
 */
package io.cloudx.sdk

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import android.widget.TextView

class CloudXFullscreenAd(adUnitId: String, adFormat: CloudXAdFormat, private val listener: CloudXAdListener) {
  val request = CloudXAdRequest(adUnitId, adFormat)
  private var overlay: View? = null
  val isReady: Boolean get() = request.ad != null && overlay == null

  fun load() = request.load(listener)

  fun show(activity: Activity?, placement: String?, customData: String?) {
    request.placement = placement
    request.customData = customData
    val ad = request.ad ?: CloudXAd(request.adUnitId, request.adFormat, "", null, placement, 0.0, emptyMap())
    if (!isReady) return listener.onAdDisplayFailed(ad, CloudXError(CloudXErrorCode.AD_NOT_READY, "No ${request.adFormat.name} ad ready for ${request.adUnitId}"))
    if (activity == null) return listener.onAdDisplayFailed(ad, CloudXError(CloudXErrorCode.NO_ACTIVITY, "No activity to show the ad on"))
    val unit = request.unit!!
    overlay = FrameLayout(activity).apply {
      setBackgroundColor(Color.parseColor(unit.optString("color", "#202020")))
      val creative = TextView(activity).apply {
        text = unit.optString("text")
        textSize = 24f
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setOnClickListener { listener.onAdClicked(ad) }
      }
      addView(creative, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
      addView(Button(activity).apply { text = "Close"; setOnClickListener { close(ad) } },
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }
    activity.addContentView(overlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    listener.onAdDisplayed(ad)
  }

  fun destroy() {
    (overlay?.parent as? ViewGroup)?.removeView(overlay)
    overlay = null
    request.unit = null
  }

  private fun close(ad: CloudXAd) {
    val reward = request.unit?.optJSONObject("reward")
    destroy()
    reward?.let { listener.onUserRewarded(ad, it.getString("label"), it.getInt("amount")) }
    listener.onAdHidden(ad)
  }
}
