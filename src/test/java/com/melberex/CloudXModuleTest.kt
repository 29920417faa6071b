/*
 * Tests the React Native ad module under Robolectric against a real Activity, using the module as
 * the app gets it: from the generated PackageList, through its package, on a
 * ReactApplicationContext. Each test calls the module's bridge methods and checks three results:
 * the SDK's static settings, the views added to the activity's content frame, and the events the
 * context recorded in eventsSentToJs. Methods that take a Promise are turned into plain values by
 * call. The ad tests first run initialized(), which initializes with the demo app key and then
 * reports the activity as resumed to the context.
 */
package com.melberex

import android.app.Activity
import android.app.Application
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.facebook.react.PackageList
import com.facebook.react.bridge.DynamicFromObject
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import io.cloudx.sdk.CloudX
import io.cloudx.sdk.CloudXAdView
import io.cloudx.sdk.CloudXLogLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudXModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val context = ReactApplicationContext(app)
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  /**
   * Banners, MRECs and full-screen overlays are added to this frame, so the tests take its last
   * child as the newest ad view.
   */
  private val content: ViewGroup = activity.findViewById<ViewGroup>(android.R.id.content)!!
  /**
   * Offsets and sizes are given in dp but checked in px: at a density of 2, an offset of 10 would
   * become a translation of 20.
   */
  private val density = app.resources.displayMetrics.density
  /**
   * Both single() calls fail unless the package list holds exactly one such package and that
   * package creates exactly one module.
   */
  private val module = PackageList(app).packages.filterIsInstance<CloudXPackage>().single()
    .createNativeModules(context).single() as CloudXModule

  /** What the promise was settled with: the resolved value, or "CODE: message". */
  private fun call(method: (Promise) -> Unit): Any? {
    var result: Any? = null
    // The result is read right after method returns, so a method that settles its promise later
    // shows up here as null.
    method(object : Promise {
      override fun resolve(value: Any?) { result = value }
      // A rejection is flattened into one string, such as "INVALID_APP_KEY: Unknown app key:
      // no-such-app", so it can be compared in one assertion.
      override fun reject(code: String, message: String?, throwable: Throwable?) { result = "$code: $message" }
    })
    return result
  }

  /**
   * Each payload is cast to ReadableMap and copied into a HashMap, so it can be compared with
   * mapOf; an event with another kind of payload would throw here.
   */
  private fun events() = context.eventsSentToJs.map { it.name to (it.data as ReadableMap).toHashMap() }
  private fun eventNames() = context.eventsSentToJs.map { it.name }

  private fun initialized() {
    assertEquals(true, call { module.initialize("2.0.0", "cloudx-demo-app", it) })
    context.onHostResume(activity)
  }

  @Test fun sdkInitializesWithAKnownAppKeyOnly() {
    // The rejected key leaves the SDK uninitialized, which the next line checks before the known
    // key is tried.
    assertEquals("INVALID_APP_KEY: Unknown app key: no-such-app", call { module.initialize("2.0.0", "no-such-app", it) })
    assertEquals(false, call(module::isInitialized))
    initialized()
    assertEquals(true, call(module::isInitialized))
    // The version passed to initialize goes to the SDK as the plugin version, while getVersion
    // reports a separate value.
    assertEquals("2.0.0", CloudX.pluginVersion)
    assertEquals("1.0.0", call(module::getVersion))
    assertEquals(false, call(module::isTablet))
    module.setMinLogLevel("warn")
    module.setVisualDebuggingEnabled(true)
    assertEquals(CloudXLogLevel.WARN, CloudX.minLogLevel)
    assertEquals(true, CloudX.isVisualDebuggingEnabled)
    assertEquals("CloudXRewardedReceivedReward", module.constants["REWARDED_RECEIVED_REWARD"])
    assertEquals("bottom_center", module.constants["POSITION_BOTTOM_CENTER"])
  }

  @Test fun targetingAndPrivacyReachTheSdk() {
    module.setHashedUserID("5f4dcc3b")
    module.setUserKeyValue("age", "30")
    module.setAppKeyValue("tier", "gold")
    assertEquals(mapOf("age" to "30"), CloudX.userKeyValues)
    assertEquals(mapOf("tier" to "gold"), CloudX.appKeyValues)
    module.clearAllKeyValues()
    // After the key-value maps are cleared, the hashed user ID is kept; adding the two maps
    // together checks that both are empty in one assertion.
    assertEquals("5f4dcc3b" to emptyMap<String, String>(), CloudX.hashedUserId to CloudX.userKeyValues + CloudX.appKeyValues)
    module.setHasUserConsent(DynamicFromObject(true))
    module.setDoNotSell(DynamicFromObject(false))
    assertEquals(true to false, CloudX.hasUserConsent to CloudX.isDoNotSell)
    // A JS null resets consent to unknown (null) rather than to false.
    module.setHasUserConsent(DynamicFromObject(null))
    assertNull(CloudX.hasUserConsent)
    assertEquals(true, call { module.arbiter(JavaOnlyMap.from(mapOf("floor" to 0.5)), it) })
    assertEquals(mapOf("floor" to 0.5), CloudX.arbiterConfiguration)
  }

  @Test fun bannerAndMrecAreViewsOnTheActivity() {
    initialized()
    // The banner is loaded at once but stays GONE until showBanner, and its single Loaded event
    // has an empty placement because none has been set yet.
    module.createBannerWithOffsets("banner-home", "top_center", 10.0, 20.0)
    val banner = content.getChildAt(content.childCount - 1) as CloudXAdView
    assertEquals(View.GONE, banner.visibility)
    assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, (banner.layoutParams as FrameLayout.LayoutParams).gravity)
    assertEquals(10 * density to 20 * density, banner.translationX to banner.translationY)
    assertEquals("CloudXBannerLoaded" to mapOf("adUnitId" to "banner-home", "adFormat" to "BANNER", "networkName" to "DemoNet",
      "networkPlacement" to "demo-320x50", "placement" to "", "revenue" to 0.0012, "adValues" to mapOf("creativeId" to "b-101")),
      events().single())
    module.setBannerPlacement("banner-home", "home")
    module.setBannerBackgroundColor("banner-home", "#FF0000")
    // Position and offsets apply to the existing view; the new offsets replace both old ones, so
    // translationY goes from 20 dp to -5 dp.
    module.updateBannerPosition("banner-home", "bottom_right")
    module.updateBannerOffsets("banner-home", 0.0, -5.0)
    module.showBanner("banner-home")
    // The banner's first child stands for the creative, and clicking it produces the Clicked
    // event.
    banner.getChildAt(0).performClick()
    assertEquals(0xFFFF0000.toInt(), (banner.background as ColorDrawable).color)
    assertEquals(Gravity.BOTTOM or Gravity.RIGHT, (banner.layoutParams as FrameLayout.LayoutParams).gravity)
    assertEquals(-5 * density, banner.translationY)
    // drop(1) skips the Loaded event from creation.
    assertEquals(listOf("CloudXBannerDisplayed", "CloudXBannerClicked"), eventNames().drop(1))
    assertEquals("home", events().last().second["placement"])
    module.stopBannerAutoRefresh("banner-home")
    // With auto refresh stopped, 60 seconds of main-looper time add no events, and the count stays
    // at 3: Loaded, Displayed, Clicked.
    shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(60))
    assertEquals(3, context.eventsSentToJs.size)
    module.startBannerAutoRefresh("banner-home")
    // After restarting, 30 seconds of looper time give exactly one refresh, which sends Loaded and
    // then Displayed.
    shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(30))
    assertEquals(listOf("CloudXBannerLoaded", "CloudXBannerDisplayed"), eventNames().drop(3))
    module.hideBanner("banner-home")
    assertEquals(View.GONE, banner.visibility)
    module.destroyBanner("banner-home")
    assertNull(banner.parent)

    module.createMREC("mrec-feed", "centered")
    val mrec = content.getChildAt(content.childCount - 1) as CloudXAdView
    // The MREC has a fixed size of 300 by 250 dp, converted to px and cut to whole pixels: at a
    // density of 1.5 that is 450 by 375.
    assertEquals((300 * density).toInt() to (250 * density).toInt(), mrec.layoutParams.width to mrec.layoutParams.height)
    assertEquals("CloudXMRECLoaded", eventNames().last())
  }

  @Test fun interstitialAndRewardedLoadAndShow() {
    initialized()
    module.loadInterstitial("interstitial-level")
    module.setInterstitialExtraParameters("interstitial-level", JavaOnlyMap.from(mapOf("level" to 3)))
    assertEquals(true, call { module.isInterstitialReady("interstitial-level", it) })
    // The shown ad is an overlay added last to the content frame; its child 0 is the ad and its
    // child 1 is the close Button.
    module.showInterstitial("interstitial-level", "level_end", "cd")
    val overlay = content.getChildAt(content.childCount - 1) as ViewGroup
    assertEquals("level_end", events().last().second["placement"])
    // Showing uses up the loaded ad, so it is not ready again until it is reloaded.
    assertEquals(false, call { module.isInterstitialReady("interstitial-level", it) })
    overlay.getChildAt(0).performClick()
    (overlay.getChildAt(1) as Button).performClick()
    // Closing removes the overlay and sends Hidden, which ends the expected list of four events.
    assertNull(overlay.parent)
    assertEquals(listOf("CloudXInterstitialLoaded", "CloudXInterstitialDisplayed", "CloudXInterstitialClicked", "CloudXInterstitialHidden"),
      eventNames())

    module.loadRewarded("rewarded-coins")
    module.showRewarded("rewarded-coins", null, null)
    ((content.getChildAt(content.childCount - 1) as ViewGroup).getChildAt(1) as Button).performClick()
    // Events 0 to 3 came from the interstitial, and index 6 must be the reward, sent before
    // Hidden, which comes last.
    val (name, reward) = events()[6]
    assertEquals("CloudXRewardedReceivedReward" to ("coins" to 50), name to (reward["rewardLabel"] to reward["rewardAmount"]))
    assertEquals("CloudXRewardedHidden", eventNames().last())
  }

  @Test fun unknownAdUnitFailsWithCodeAndMessage() {
    initialized()
    // An unknown unit fails twice: the load with code 3 and a short payload, then the show with
    // code 4 and a full ad-info payload whose fields are empty or zero.
    module.loadInterstitial("no-such-unit")
    module.showInterstitial("no-such-unit", null, null)
    assertEquals(listOf(
      "CloudXInterstitialLoadFailed" to mapOf("adUnitId" to "no-such-unit", "code" to 3, "message" to "No INTERSTITIAL ad unit no-such-unit"),
      "CloudXInterstitialDisplayFailed" to mapOf("adUnitId" to "no-such-unit", "adFormat" to "INTERSTITIAL", "networkName" to "",
        "networkPlacement" to "", "placement" to "", "revenue" to 0.0, "adValues" to emptyMap<String, String>(),
        "code" to 4, "message" to "No INTERSTITIAL ad ready for no-such-unit")), events())
  }
}
