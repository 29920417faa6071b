/*
 * Stand-in for the CloudX ads SDK (io.cloudx.sdk, not served here): a banner or MREC view. It shows
 * its ad unit's text (with the network and unit under visual debugging), reloads every
 * refreshSeconds of the unit (30 by default) while auto-refresh is on, reports a display when it
 * becomes visible with an ad and a click when its creative is tapped.
 */
package io.cloudx.sdk

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class CloudXAdView(context: Context, adUnitId: String, adFormat: CloudXAdFormat, private val listener: CloudXAdListener) :
  FrameLayout(context) {
  val request = CloudXAdRequest(adUnitId, adFormat)
  var isAutoRefreshing = true
    private set
  private val text = TextView(context).apply {
    gravity = Gravity.CENTER
    setTextColor(Color.WHITE)
    setOnClickListener { request.ad?.let(listener::onAdClicked) }
  }
  private val handler = Handler(Looper.getMainLooper())
  private val refresh = Runnable { load() }

  init {
    setBackgroundColor(Color.DKGRAY)
    addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
  }

  fun load() {
    handler.removeCallbacks(refresh)
    request.load(listener)
    val ad = request.ad
    text.text = listOfNotNull(request.unit?.optString("text"),
      ad?.let { "[${it.networkName} / ${it.adUnitId}]" }?.takeIf { CloudX.isVisualDebuggingEnabled }).joinToString("\n")
    if (ad != null && visibility == VISIBLE) listener.onAdDisplayed(ad)
    if (isAutoRefreshing) scheduleRefresh()
  }

  fun startAutoRefresh() {
    isAutoRefreshing = true
    scheduleRefresh()
  }

  fun stopAutoRefresh() {
    isAutoRefreshing = false
    handler.removeCallbacks(refresh)
  }

  override fun setVisibility(visibility: Int) {
    val shown = visibility == VISIBLE && this.visibility != VISIBLE
    super.setVisibility(visibility)
    if (shown) request.ad?.let(listener::onAdDisplayed)
  }

  fun destroy() {
    stopAutoRefresh()
    (parent as? ViewGroup)?.removeView(this)
    request.unit = null
  }

  private fun scheduleRefresh() {
    handler.removeCallbacks(refresh)
    handler.postDelayed(refresh, (request.unit?.optLong("refreshSeconds", 30) ?: 30) * 1000)
  }
}
