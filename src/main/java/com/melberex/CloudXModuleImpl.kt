/*
 * Holds the behaviour behind CloudXModule: it drives the CloudX SDK, keeps one ad object per ad unit
 * and format, places banner and MREC views on the current activity's content by position (offsets
 * in dp move them from there), and sends every ad event to JavaScript through the device event
 * emitter, named as getConstants lists them, with CloudXAdInfo.kt's payloads. View work runs on the
 * UI thread.
 */
package com.melberex

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import io.cloudx.sdk.CloudX
import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXAdFormat.BANNER
import io.cloudx.sdk.CloudXAdFormat.INTERSTITIAL
import io.cloudx.sdk.CloudXAdFormat.MREC
import io.cloudx.sdk.CloudXAdFormat.REWARDED
import io.cloudx.sdk.CloudXAdListener
import io.cloudx.sdk.CloudXAdRequest
import io.cloudx.sdk.CloudXAdView
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXFullscreenAd
import io.cloudx.sdk.CloudXLogLevel

/**
 * Ad objects are cached per format and ad unit id, so one id can back a banner and an MREC at
 * once, and creating or loading again reuses the existing object.
 */
class CloudXModuleImpl(private val reactContext: ReactApplicationContext) {

  /**
   * Suffixes appended to the format label to build JS event names.
   */
  private enum class Event(val suffix: String) {
    LOADED("Loaded"), LOAD_FAILED("LoadFailed"), DISPLAYED("Displayed"), DISPLAY_FAILED("DisplayFailed"),
    HIDDEN("Hidden"), CLICKED("Clicked"), RECEIVED_REWARD("ReceivedReward")
  }

  /**
   * Every format passed to eventName needs a label here, since getValue throws
   * NoSuchElementException for a missing key; getConstants walks all CloudXAdFormat entries, so a
   * new format needs an entry.
   */
  private val labels = mapOf(BANNER to "Banner", MREC to "MREC", INTERSTITIAL to "Interstitial", REWARDED to "Rewarded")

  /**
   * JS position names to FrameLayout gravity; a name not listed falls back to bottom center in
   * place.
   */
  private val positions = mapOf(
    "top_left" to (Gravity.TOP or Gravity.LEFT), "top_center" to (Gravity.TOP or Gravity.CENTER_HORIZONTAL),
    "top_right" to (Gravity.TOP or Gravity.RIGHT), "center_left" to (Gravity.CENTER_VERTICAL or Gravity.LEFT),
    "centered" to Gravity.CENTER, "center_right" to (Gravity.CENTER_VERTICAL or Gravity.RIGHT),
    "bottom_left" to (Gravity.BOTTOM or Gravity.LEFT), "bottom_center" to (Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL),
    "bottom_right" to (Gravity.BOTTOM or Gravity.RIGHT))

  /**
   * Banner and MREC views are only read or changed inside runOnUiQueueThread blocks.
   */
  private val adViews = mutableMapOf<Pair<CloudXAdFormat, String>, CloudXAdView>()
  private val fullscreenAds = mutableMapOf<Pair<CloudXAdFormat, String>, CloudXFullscreenAd>()

  /**
   * For example REWARDED with RECEIVED_REWARD gives "CloudXRewardedReceivedReward".
   */
  private fun eventName(format: CloudXAdFormat, event: Event) = "CloudX${labels.getValue(format)}${event.suffix}"

  /** Sends each SDK callback of one format to JavaScript. */
  private inner class Events(private val format: CloudXAdFormat) : CloudXAdListener {
    override fun onAdLoaded(ad: CloudXAd) = send(Event.LOADED, getAdInfo(ad))
    /**
     * A failed load has no ad object, so its payload is built from the ad unit id and error alone.
     */
    override fun onAdLoadFailed(adUnitId: String, error: CloudXError) = send(Event.LOAD_FAILED, getAdLoadFailedInfo(adUnitId, error))
    override fun onAdDisplayed(ad: CloudXAd) = send(Event.DISPLAYED, getAdInfo(ad))
    override fun onAdDisplayFailed(ad: CloudXAd, error: CloudXError) = send(Event.DISPLAY_FAILED, getAdDisplayFailedInfo(ad, error))
    override fun onAdHidden(ad: CloudXAd) = send(Event.HIDDEN, getAdInfo(ad))
    override fun onAdClicked(ad: CloudXAd) = send(Event.CLICKED, getAdInfo(ad))
    /**
     * The reward payload is the ad's usual info plus rewardLabel and rewardAmount.
     */
    override fun onUserRewarded(ad: CloudXAd, label: String, amount: Int) =
      send(Event.RECEIVED_REWARD, getAdInfo(ad).apply { putString("rewardLabel", label); putInt("rewardAmount", amount) })

    /**
     * The event name comes from the format given when this listener was made, so a listener must
     * be built with the format of the ad it serves.
     */
    private fun send(event: Event, payload: WritableMap) =
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName(format, event), payload)
  }

  // ---- SDK ----

  fun isInitialized(promise: Promise) { promise.resolve(CloudX.isInitialized) }

  fun initialize(pluginVersion: String, appKey: String, promise: Promise) {
    // Resolves true when the callback brings no error; otherwise rejects with the error code's
    // enum name as the code, plus its message.
    CloudX.initialize(reactContext, appKey, pluginVersion) { error ->
      if (error == null) promise.resolve(true) else promise.reject(error.code.name, error.message)
    }
  }

  /**
   * smallestScreenWidthDp is the shorter screen side, so a device counts as a tablet at 600dp or
   * more in either orientation.
   */
  fun isTablet(promise: Promise) { promise.resolve(reactContext.resources.configuration.smallestScreenWidthDp >= 600) }

  fun getVersion(promise: Promise) { promise.resolve(CloudX.VERSION) }

  fun setMinLogLevel(level: String) {
    // Matches a CloudXLogLevel by name in any letter case; an unknown name leaves the level
    // unchanged.
    CloudXLogLevel.entries.find { it.name.equals(level, ignoreCase = true) }?.let { CloudX.minLogLevel = it }
  }

  fun setVisualDebuggingEnabled(enabled: Boolean) { CloudX.isVisualDebuggingEnabled = enabled }

  // ---- Targeting and privacy ----

  fun setHashedUserID(hashedUserID: String) { CloudX.hashedUserId = hashedUserID }
  /**
   * A key set again replaces its earlier value in the map.
   */
  fun setUserKeyValue(key: String, value: String) { CloudX.userKeyValues[key] = value }
  fun setAppKeyValue(key: String, value: String) { CloudX.appKeyValues[key] = value }
  fun clearAllKeyValues() { CloudX.clearAllKeyValues() }
  fun setHasUserConsent(hasUserConsent: Boolean?) { CloudX.hasUserConsent = hasUserConsent }
  fun setDoNotSell(isDoNotSell: Boolean?) { CloudX.isDoNotSell = isDoNotSell }

  fun arbiter(configuration: ReadableMap, promise: Promise) {
    // toHashMap turns the whole ReadableMap, nested maps and arrays included, into Java
    // collections before it is stored.
    CloudX.arbiterConfiguration = configuration.toHashMap()
    promise.resolve(true)
  }

  // ---- Banner and MREC views ----

  private fun dp(value: Number) = value.toFloat() * reactContext.resources.displayMetrics.density

  /**
   * Does nothing when no view exists for the key, so calls before create or after destroy are
   * dropped without error.
   */
  private fun onAdView(format: CloudXAdFormat, adUnitId: String, action: (CloudXAdView) -> Unit) =
    reactContext.runOnUiQueueThread { adViews[format to adUnitId]?.let(action) }

  /** Attaches the view to the current activity's content at the position, or moves it there. */
  private fun place(view: CloudXAdView, position: String) {
    val format = view.request.adFormat
    // Width and height come from the format's dp size, turned into pixels with the display
    // density.
    val params = FrameLayout.LayoutParams(dp(format.widthDp).toInt(), dp(format.heightDp).toInt(),
      positions[position] ?: (Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    val content = reactContext.currentActivity?.findViewById<ViewGroup>(android.R.id.content)
    // With no current activity the content is null and a new view stays unattached until a later
    // place call; an attached view only gets new layout params.
    if (view.parent == null) content?.addView(view, params) else view.layoutParams = params
  }

  /** A new view starts hidden, placed and loading; show makes it visible. */
  private fun createAdView(format: CloudXAdFormat, adUnitId: String, position: String, xOffset: Double, yOffset: Double) =
    reactContext.runOnUiQueueThread {
      // Creating again with the same key reuses the view, placing it anew, applying the new
      // offsets and loading again.
      val view = adViews.getOrPut(format to adUnitId) {
        // Falls back to the React context when no activity is current; the view starts GONE until
        // its show call.
        CloudXAdView(reactContext.currentActivity ?: reactContext, adUnitId, format, Events(format)).apply { visibility = View.GONE }
      }
      place(view, position)
      // Offsets are translations from the gravity position: xOffset 10 at density 3 moves the view
      // 30px right.
      view.translationX = dp(xOffset)
      view.translationY = dp(yOffset)
      view.load()
    }

  private fun CloudXAdRequest.putAll(extraParameters: ReadableMap) {
    // Keys are added or overwritten and others kept; each value is stored as its toString, so a JS
    // number 5 (a Double after toHashMap) arrives as "5.0", and null stays null.
    extraParameters.toHashMap().forEach { (key, value) -> this.extraParameters[key] = value?.toString() }
  }

  fun createBanner(adUnitId: String, position: String) = createAdView(BANNER, adUnitId, position, 0.0, 0.0)
  fun createBannerWithOffsets(adUnitId: String, position: String, xOffset: Double, yOffset: Double) = createAdView(BANNER, adUnitId, position, xOffset, yOffset)
  /**
   * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
   */
  fun setBannerBackgroundColor(adUnitId: String, hexColorString: String) = onAdView(BANNER, adUnitId) { it.setBackgroundColor(Color.parseColor(hexColorString)) }
  fun setBannerPlacement(adUnitId: String, placement: String?) = onAdView(BANNER, adUnitId) { it.request.placement = placement }
  fun setBannerCustomData(adUnitId: String, customData: String?) = onAdView(BANNER, adUnitId) { it.request.customData = customData }
  fun setBannerExtraParameters(adUnitId: String, extraParameters: ReadableMap) = onAdView(BANNER, adUnitId) { it.request.putAll(extraParameters) }
  fun updateBannerPosition(adUnitId: String, position: String) = onAdView(BANNER, adUnitId) { place(it, position) }
  /**
   * Sets, not adds to, the earlier offsets.
   */
  fun updateBannerOffsets(adUnitId: String, xOffset: Double, yOffset: Double) = onAdView(BANNER, adUnitId) { it.translationX = dp(xOffset); it.translationY = dp(yOffset) }
  fun startBannerAutoRefresh(adUnitId: String) = onAdView(BANNER, adUnitId) { it.startAutoRefresh() }
  fun stopBannerAutoRefresh(adUnitId: String) = onAdView(BANNER, adUnitId) { it.stopAutoRefresh() }
  fun showBanner(adUnitId: String) = onAdView(BANNER, adUnitId) { it.visibility = View.VISIBLE }
  /**
   * GONE hides the view without detaching it, so showBanner can make it visible again.
   */
  fun hideBanner(adUnitId: String) = onAdView(BANNER, adUnitId) { it.visibility = View.GONE }
  /**
   * The key is removed before destroy, so later calls for this id do nothing and a new create
   * makes a fresh view.
   */
  fun destroyBanner(adUnitId: String) = onAdView(BANNER, adUnitId) { adViews.remove(BANNER to adUnitId); it.destroy() }

  /**
   * The MREC methods mirror the banner ones under the MREC key.
   */
  fun createMREC(adUnitId: String, position: String) = createAdView(MREC, adUnitId, position, 0.0, 0.0)
  fun createMRECWithOffsets(adUnitId: String, position: String, xOffset: Double, yOffset: Double) = createAdView(MREC, adUnitId, position, xOffset, yOffset)
  fun setMRECBackgroundColor(adUnitId: String, hexColorString: String) = onAdView(MREC, adUnitId) { it.setBackgroundColor(Color.parseColor(hexColorString)) }
  fun setMRECPlacement(adUnitId: String, placement: String?) = onAdView(MREC, adUnitId) { it.request.placement = placement }
  fun setMRECCustomData(adUnitId: String, customData: String?) = onAdView(MREC, adUnitId) { it.request.customData = customData }
  fun setMRECExtraParameters(adUnitId: String, extraParameters: ReadableMap) = onAdView(MREC, adUnitId) { it.request.putAll(extraParameters) }
  fun updateMRECPosition(adUnitId: String, position: String) = onAdView(MREC, adUnitId) { place(it, position) }
  fun updateMRECOffsets(adUnitId: String, xOffset: Double, yOffset: Double) = onAdView(MREC, adUnitId) { it.translationX = dp(xOffset); it.translationY = dp(yOffset) }
  fun startMRECAutoRefresh(adUnitId: String) = onAdView(MREC, adUnitId) { it.startAutoRefresh() }
  fun stopMRECAutoRefresh(adUnitId: String) = onAdView(MREC, adUnitId) { it.stopAutoRefresh() }
  fun showMREC(adUnitId: String) = onAdView(MREC, adUnitId) { it.visibility = View.VISIBLE }
  fun hideMREC(adUnitId: String) = onAdView(MREC, adUnitId) { it.visibility = View.GONE }
  fun destroyMREC(adUnitId: String) = onAdView(MREC, adUnitId) { adViews.remove(MREC to adUnitId); it.destroy() }

  // ---- Interstitial and rewarded ----

  private fun fullscreenAd(format: CloudXAdFormat, adUnitId: String) =
    fullscreenAds.getOrPut(format to adUnitId) { CloudXFullscreenAd(adUnitId, format, Events(format)) }

  /**
   * Showing an id never loaded creates a new ad object and calls show on it; a null current
   * activity is passed on as it is.
   */
  private fun show(format: CloudXAdFormat, adUnitId: String, placement: String?, customData: String?) =
    reactContext.runOnUiQueueThread { fullscreenAd(format, adUnitId).show(reactContext.currentActivity, placement, customData) }

  /**
   * Runs on the calling thread, creating the ad object on first use; a later load reuses it.
   */
  fun loadInterstitial(adUnitId: String) = fullscreenAd(INTERSTITIAL, adUnitId).load()
  fun setInterstitialExtraParameters(adUnitId: String, extraParameters: ReadableMap) = fullscreenAd(INTERSTITIAL, adUnitId).request.putAll(extraParameters)
  /**
   * Only reads the map, so an id never loaded reports false without creating an object.
   */
  fun isInterstitialReady(adUnitId: String, promise: Promise) = promise.resolve(fullscreenAds[INTERSTITIAL to adUnitId]?.isReady == true)
  fun showInterstitial(adUnitId: String, placement: String?, customData: String?) = show(INTERSTITIAL, adUnitId, placement, customData)
  /**
   * Removing first means an unknown id does nothing and a later load starts with a new object.
   */
  fun destroyInterstitial(adUnitId: String) = reactContext.runOnUiQueueThread { fullscreenAds.remove(INTERSTITIAL to adUnitId)?.destroy() }

  fun loadRewarded(adUnitId: String) = fullscreenAd(REWARDED, adUnitId).load()
  fun setRewardedExtraParameters(adUnitId: String, extraParameters: ReadableMap) = fullscreenAd(REWARDED, adUnitId).request.putAll(extraParameters)
  fun isRewardedReady(adUnitId: String, promise: Promise) = promise.resolve(fullscreenAds[REWARDED to adUnitId]?.isReady == true)
  fun showRewarded(adUnitId: String, placement: String?, customData: String?) = show(REWARDED, adUnitId, placement, customData)
  fun destroyRewarded(adUnitId: String) = reactContext.runOnUiQueueThread { fullscreenAds.remove(REWARDED to adUnitId)?.destroy() }

  // ---- Constants ----

  /** The SDK version, each event name (e.g. BANNER_LOADED: "CloudXBannerLoaded") and each position. */
  fun getConstants(): MutableMap<String, Any> {
    val constants = mutableMapOf<String, Any>("SDK_VERSION" to CloudX.VERSION)
    // Keys join format and event enum names, e.g. MREC_CLICKED maps to "CloudXMRECClicked".
    for (format in CloudXAdFormat.entries) for (event in Event.entries) constants["${format.name}_${event.name}"] = eventName(format, event)
    // Position keys are upper-cased, e.g. POSITION_TOP_LEFT maps to "top_left".
    for (position in positions.keys) constants["POSITION_${position.uppercase()}"] = position
    return constants
  }
}
