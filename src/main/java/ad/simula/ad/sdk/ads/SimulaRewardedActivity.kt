/*
 * Shows a rewarded ad full screen. onCreate uses the intent's token to look up its presentation in
 * RewardedHandoff, finishes at once if none is found, then hides the system bars and shows the
 * minigame inside FallbackAdHost. A StoreExitTracker is told about store opens, pause, resume and
 * close. Close and reward callbacks pass through flags, so each fires at most once however many
 * paths reach them.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.provider.ProvideSimulaContext
import ad.simula.ad.sdk.telemetry.Telemetry
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Fullscreen host for a rewarded ad. The rewarded minigame is rendered inside
 * the fallback ad host.
 */
internal class SimulaRewardedActivity : ComponentActivity() {

    private var token: String? = null
    private var presentation: RewardedPresentation? = null
    /**
     * These flags keep onClose and onRewardCompleted one-shot across completeReward and onDestroy.
     */
    private var closed = false
    private var completed = false

    /**
     * Stays null when no presentation was found, so the lifecycle hooks below do nothing then.
     */
    private var storeExit: StoreExitTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        token = intent?.getStringExtra(EXTRA_TOKEN)
        // A missing extra or an unknown token both give null here, and the activity ends without
        // any content.
        val presentation = token?.let { RewardedHandoff.get(it) }
        if (presentation == null) {
            finish()
            return
        }
        this.presentation = presentation
        // Seed the store-exit tracker with the presentation's impression id (null when blank).
        storeExit = StoreExitTracker(presentation.impressionId.ifBlank { null }, "rewarded")

        configureWindow()
        // Zero animation resources turn off the enter transition, matching finishAd.
        overridePendingTransition(0, 0)

        setContent {
            ProvideSimulaContext(SimulaAds.store, SimulaAds.apiKey, SimulaAds.devMode) {
                FallbackAdHost(
                    impressionId = presentation.impressionId,
                    onRewardEarned = this@SimulaRewardedActivity::completeReward,
                    auto = presentation.adBehavior?.autoStoreRedirect,
                    onOpenCustomerStore = {
                        storeExit?.recordStoreOpen("auto_redirect")
                        CreativeCtaRouter.open(
                            context = applicationContext,
                            trackingUrl = presentation.trackingUrl,
                            destination = presentation.destination,
                            storeOpen = presentation.adBehavior?.storeOpen,
                        )
                    },
                    onTapGesture = { presentation.callbacks.onClicked() },
                ) { onClose -> RewardedMinigame(p = presentation, onOpenCustomerStore = { kind -> storeExit?.recordStoreOpen(kind) }, onReward = { onClose() }) }
            }
        }
    }

    /**
     * Reports rewardEarned as it stands at close time, with the elapsed play time in seconds.
     */
    private fun reportClosed() {
        if (closed) return
        closed = true
        storeExit?.onAdClosed()
        presentation?.let { it.callbacks.onClose(it.rewardEarned, elapsedSeconds(it)) }
    }

    override fun onResume() {
        super.onResume()
        storeExit?.onResume()
    }

    override fun onPause() {
        super.onPause()
        storeExit?.onPause()
    }

    /**
     * Close is always reported before reward completion, so hosts see onClose first even when the
     * reward is delivered here.
     */
    private fun completeReward() {
        reportClosed()
        if (!completed) {
            completed = true
            presentation?.let { it.callbacks.onRewardCompleted(it.rewardEarned, elapsedSeconds(it)) }
        }
        finishAd()
    }

    private fun finishAd() {
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroy for a configuration change skips all of this, which leaves the handoff entry
        // in place so the recreated activity can find it again with the same token.
        if (isFinishing) {
            reportClosed()
            // Deliver a reward that was earned but never completed, and record the salvage.
            if (!completed && presentation?.rewardEarned == true) {
                completed = true
                presentation?.let { it.callbacks.onRewardCompleted(it.rewardEarned, elapsedSeconds(it)) }
                Telemetry.recordLifecycle(
                    eventType = "reward_salvaged_on_teardown",
                    adType = "rewarded",
                )
            }
            token?.let { RewardedHandoff.remove(it) }
        }
    }

    /**
     * Play time is turned from milliseconds to seconds, so 2500 ms gives 2.5.
     */
    private fun elapsedSeconds(p: RewardedPresentation): Double = p.accumulatedPlayTimeMs / 1000.0

    private fun configureWindow() {
        // Draws edge to edge, under the system bars, whose insets are no longer applied.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // Cutout mode exists only from API 28, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // The hidden bars come back only briefly, when the user swipes from a screen edge.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }

    companion object {
        const val EXTRA_TOKEN = "ad.simula.ad.sdk.REWARDED_TOKEN"
    }
}
