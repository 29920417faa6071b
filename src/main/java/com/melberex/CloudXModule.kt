/*
 * Exposes the ad SDK to JavaScript as a React Native bridge module, covering SDK setup, privacy
 * and targeting settings, banner and MREC views, and interstitial and rewarded ads. Every bridged
 * method hands its arguments straight to one CloudXModuleImpl instance, which holds all behaviour,
 * so this class only fixes the JavaScript-facing signatures. Methods taking a Promise answer
 * asynchronously through it, while the rest return nothing to JavaScript. The only conversion done
 * here is turning nullable Dynamic consent flags into Boolean?, and the constants also come from
 * the impl.
 */
package com.melberex

import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/**
 * The React context given here is also handed to the impl, so both work against the same
 * application context.
 */
class CloudXModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

  /**
   * Created once per module instance; all bridged calls and getConstants go through this single
   * object, so any state the impl keeps lives as long as the module.
   */
  private val impl = CloudXModuleImpl(reactContext)

  /**
   * JavaScript looks the module up under this name, for example NativeModules.CloudX, so changing
   * it breaks every JavaScript caller.
   */
  override fun getName(): String {
    return "CloudX"
  }

  @ReactMethod fun isInitialized(promise: Promise) { impl.isInitialized(promise) }
  @ReactMethod fun initialize(pluginVersion: String, appKey: String, promise: Promise) { impl.initialize(pluginVersion, appKey, promise) }
  @ReactMethod fun isTablet(promise: Promise) { impl.isTablet(promise) }
  @ReactMethod fun getVersion(promise: Promise) { impl.getVersion(promise) }
  @ReactMethod fun setMinLogLevel(level: String) { impl.setMinLogLevel(level) }
  @ReactMethod fun setVisualDebuggingEnabled(enabled: Boolean) { impl.setVisualDebuggingEnabled(enabled) }
  @ReactMethod fun setHashedUserID(hashedUserID: String) { impl.setHashedUserID(hashedUserID) }
  @ReactMethod fun setUserKeyValue(key: String, value: String) { impl.setUserKeyValue(key, value) }
  @ReactMethod fun setAppKeyValue(key: String, value: String) { impl.setAppKeyValue(key, value) }
  @ReactMethod fun clearAllKeyValues() { impl.clearAllKeyValues() }
  @ReactMethod fun setHasUserConsent(hasUserConsent: Dynamic) {
    // A Dynamic lets JavaScript pass true, false or null, and null stays null instead of being
    // coerced to false; setHasUserConsent(null) forwards null. asBoolean is reached only after the
    // null check.
    val value: Boolean? = if (hasUserConsent.isNull) null else hasUserConsent.asBoolean()
    impl.setHasUserConsent(value)
  }
  @ReactMethod fun setDoNotSell(isDoNotSell: Dynamic) {
    // Same tri-state mapping as consent: null from JavaScript stays null rather than being read as
    // false.
    val value: Boolean? = if (isDoNotSell.isNull) null else isDoNotSell.asBoolean()
    impl.setDoNotSell(value)
  }
  @ReactMethod fun arbiter(configuration: ReadableMap, promise: Promise) { impl.arbiter(configuration, promise) }

  @ReactMethod fun createBanner(adUnitId: String, position: String) { impl.createBanner(adUnitId, position) }
  /**
   * Offsets arrive as Double because the React Native bridge carries JavaScript numbers as
   * doubles.
   */
  @ReactMethod fun createBannerWithOffsets(adUnitId: String, position: String, xOffset: Double, yOffset: Double) { impl.createBannerWithOffsets(adUnitId, position, xOffset, yOffset) }
  @ReactMethod fun setBannerBackgroundColor(adUnitId: String, hexColorString: String) { impl.setBannerBackgroundColor(adUnitId, hexColorString) }
  /**
   * placement and customData are nullable so JavaScript may pass null; the null is forwarded
   * unchanged.
   */
  @ReactMethod fun setBannerPlacement(adUnitId: String, placement: String?) { impl.setBannerPlacement(adUnitId, placement) }
  @ReactMethod fun setBannerCustomData(adUnitId: String, customData: String?) { impl.setBannerCustomData(adUnitId, customData) }
  @ReactMethod fun setBannerExtraParameters(adUnitId: String, extraParameters: ReadableMap) { impl.setBannerExtraParameters(adUnitId, extraParameters) }
  @ReactMethod fun updateBannerPosition(adUnitId: String, position: String) { impl.updateBannerPosition(adUnitId, position) }
  @ReactMethod fun updateBannerOffsets(adUnitId: String, xOffset: Double, yOffset: Double) { impl.updateBannerOffsets(adUnitId, xOffset, yOffset) }
  @ReactMethod fun startBannerAutoRefresh(adUnitId: String) { impl.startBannerAutoRefresh(adUnitId) }
  @ReactMethod fun stopBannerAutoRefresh(adUnitId: String) { impl.stopBannerAutoRefresh(adUnitId) }
  @ReactMethod fun showBanner(adUnitId: String) { impl.showBanner(adUnitId) }
  @ReactMethod fun hideBanner(adUnitId: String) { impl.hideBanner(adUnitId) }
  @ReactMethod fun destroyBanner(adUnitId: String) { impl.destroyBanner(adUnitId) }

  /**
   * MREC methods mirror the banner ones and, like them, identify the view only by its adUnitId
   * string.
   */
  @ReactMethod fun createMREC(adUnitId: String, position: String) { impl.createMREC(adUnitId, position) }
  @ReactMethod fun createMRECWithOffsets(adUnitId: String, position: String, xOffset: Double, yOffset: Double) { impl.createMRECWithOffsets(adUnitId, position, xOffset, yOffset) }
  @ReactMethod fun setMRECPlacement(adUnitId: String, placement: String?) { impl.setMRECPlacement(adUnitId, placement) }
  @ReactMethod fun setMRECCustomData(adUnitId: String, customData: String?) { impl.setMRECCustomData(adUnitId, customData) }
  @ReactMethod fun setMRECExtraParameters(adUnitId: String, extraParameters: ReadableMap) { impl.setMRECExtraParameters(adUnitId, extraParameters) }
  @ReactMethod fun updateMRECPosition(adUnitId: String, position: String) { impl.updateMRECPosition(adUnitId, position) }
  @ReactMethod fun updateMRECOffsets(adUnitId: String, xOffset: Double, yOffset: Double) { impl.updateMRECOffsets(adUnitId, xOffset, yOffset) }
  @ReactMethod fun startMRECAutoRefresh(adUnitId: String) { impl.startMRECAutoRefresh(adUnitId) }
  @ReactMethod fun stopMRECAutoRefresh(adUnitId: String) { impl.stopMRECAutoRefresh(adUnitId) }
  @ReactMethod fun showMREC(adUnitId: String) { impl.showMREC(adUnitId) }
  @ReactMethod fun hideMREC(adUnitId: String) { impl.hideMREC(adUnitId) }
  @ReactMethod fun destroyMREC(adUnitId: String) { impl.destroyMREC(adUnitId) }
  @ReactMethod fun setMRECBackgroundColor(adUnitId: String, hexColorString: String) { impl.setMRECBackgroundColor(adUnitId, hexColorString) }

  /**
   * Full-screen ads take no position; readiness is queried through a promise, and placement and
   * custom data are given at show time rather than through separate setters as for banners.
   */
  @ReactMethod fun loadInterstitial(adUnitId: String) { impl.loadInterstitial(adUnitId) }
  @ReactMethod fun setInterstitialExtraParameters(adUnitId: String, extraParameters: ReadableMap) { impl.setInterstitialExtraParameters(adUnitId, extraParameters) }
  @ReactMethod fun isInterstitialReady(adUnitId: String, promise: Promise) { impl.isInterstitialReady(adUnitId, promise) }
  @ReactMethod fun showInterstitial(adUnitId: String, placement: String?, customData: String?) { impl.showInterstitial(adUnitId, placement, customData) }
  @ReactMethod fun destroyInterstitial(adUnitId: String) { impl.destroyInterstitial(adUnitId) }

  @ReactMethod fun loadRewarded(adUnitId: String) { impl.loadRewarded(adUnitId) }
  @ReactMethod fun setRewardedExtraParameters(adUnitId: String, extraParameters: ReadableMap) { impl.setRewardedExtraParameters(adUnitId, extraParameters) }
  @ReactMethod fun isRewardedReady(adUnitId: String, promise: Promise) { impl.isRewardedReady(adUnitId, promise) }
  @ReactMethod fun showRewarded(adUnitId: String, placement: String?, customData: String?) { impl.showRewarded(adUnitId, placement, customData) }
  @ReactMethod fun destroyRewarded(adUnitId: String) { impl.destroyRewarded(adUnitId) }

  // ---- Constants ----

  override fun getConstants(): MutableMap<String, Any> {
    // These values are exposed to JavaScript as static properties of the module rather than
    // fetched per call.
    return impl.getConstants()
  }

  // Listener bookkeeping is a no-op
  @ReactMethod
  fun addListener(eventName: String) {}

  /**
   * count is a Double for the same bridging reason as the offsets; it is ignored.
   */
  @ReactMethod
  fun removeListeners(count: Double) {}
}
