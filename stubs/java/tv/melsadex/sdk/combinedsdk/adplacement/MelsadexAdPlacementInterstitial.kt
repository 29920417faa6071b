/*
 * Stand-in for the Melsadex SDK's interstitial placement (the SDK is not served). loadAd answers
 * from local rules instead of the ad server: FAILED with a reason when the app disabled Melsadex ads
 * (the MelsadexAdsDisabled preference), when the config lacks a widget id, an installation key or an
 * http(s) article URL, or when there is no network; READY otherwise. show puts a full-screen ad over
 * the activity; tapping it reports CLICKED, tapping its close button dismisses it.
 */
package tv.melsadex.sdk.combinedsdk.adplacement

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.TextView
import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementEventName
import tv.melsadex.sdk.combinedsdk.MelsadexAdPlacementEventName.*
import tv.melsadex.sdk.combinedsdk.adplacement.config.MelsadexAdPlacementInterstitialConfig
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.MelsadexAdPlacementEventsDelegate
import tv.melsadex.sdk.combinedsdk.adplacement.interfaces.core.MelsadexAdPlacement
import tv.melsadex.sdk.utils.logger.MelsadexLog

class MelsadexAdPlacementInterstitial(
    private val context: Context,
    private val config: MelsadexAdPlacementInterstitialConfig,
    private var delegate: MelsadexAdPlacementEventsDelegate?
) : MelsadexAdPlacement<MelsadexAdPlacementInterstitialConfig, MelsadexAdPlacementEventsDelegate> {

    private var ready = false
    private var adView: View? = null

    fun loadAd() {
        val reason = failureReason()
        if (reason != null) {
            emit(FAILED, mapOf("reason" to reason))
        } else {
            ready = true
            emit(READY, null)
        }
    }

    @Suppress("DEPRECATION")
    private fun failureReason(): String? = when {
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MelsadexAdsDisabled", false) ->
            "no_fill: Melsadex ads are disabled"
        config.widgetId.isBlank() || config.installationKey.isBlank() ->
            "invalid_config: widgetId and installationKey are required"
        !URLUtil.isNetworkUrl(config.articleUrl) -> "invalid_config: articleUrl is not an http(s) URL"
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected != true -> "network_error: no connection"
        else -> null
    }

    fun isReady(): Boolean = ready

    /** False when nothing is loaded, the ad is already showing, or the activity is going away. */
    fun show(activity: Activity): Boolean {
        if (!ready || activity.isFinishing || activity.isDestroyed) return false
        ready = false
        emit(WILL_PRESENT, null)
        val (background, foreground) = if (config.darkMode) Color.BLACK to Color.WHITE else Color.WHITE to Color.BLACK
        val view = FrameLayout(activity).apply {
            setBackgroundColor(background)
            addView(TextView(activity).apply {
                text = "Ad for ${config.articleUrl}"
                contentDescription = "Melsadex ad"
                setTextColor(foreground)
                gravity = Gravity.CENTER
                setOnClickListener { emit(CLICKED, null) }
            }, FrameLayout.LayoutParams(-1, -1))
            addView(TextView(activity).apply {
                text = "✕"
                contentDescription = "Close ad"
                setTextColor(foreground)
                setPadding(32, 32, 32, 32)
                setOnClickListener { dismiss() }
            }, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
        }
        activity.addContentView(view, ViewGroup.LayoutParams(-1, -1))
        adView = view
        emit(PRESENTED, null)
        emit(VIEWED, null)
        return true
    }

    private fun dismiss() {
        emit(WILL_DISMISS, null)
        removeView()
        emit(DISMISSED, null)
    }

    private fun removeView() {
        (adView?.parent as? ViewGroup)?.removeView(adView)
        adView = null
    }

    /** Takes the ad off the screen and stops reporting events. */
    fun clean() {
        removeView()
        ready = false
        delegate = null
    }

    private fun emit(event: MelsadexAdPlacementEventName, data: Map<String, Any>?) {
        MelsadexLog.d("MelsadexAdPlacement", "$event $data")
        delegate?.onPlacementEvent(this, event, data)
    }
}
