/*
 * The rewarded creative on screen: plays the iframe URL or MRAID html in a GameWebView, reports
 * displayed, impression and paid once, counts play time while the screen is resumed and sets the
 * reward flag through RewardGate. The close control follows the ad's CloseBehavior: a countdown,
 * progress bar, label or nothing until the reward is earned, then the close glyph.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.minigame.GameWebView
import ad.simula.ad.sdk.minigame.Header
import ad.simula.ad.sdk.model.CloseBehavior
import ad.simula.ad.sdk.model.ClosePosition
import ad.simula.ad.sdk.model.CloseTreatment
import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.trackClickRequest
import ad.simula.ad.sdk.network.trackImpressionRequest
import ad.simula.ad.sdk.network.trackShown
import ad.simula.ad.sdk.provider.LocalSimulaApiKey
import ad.simula.ad.sdk.util.parseColor
import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Length of one play-time tick. Each tick adds the real uptime since the previous tick, so a late
 * tick still counts in full, and the countdown can lag true play time by about this much.
 */
private const val PLAY_TICK_MS = 250L

@Composable
internal fun RewardedMinigame(
    p: RewardedPresentation,
    onOpenCustomerStore: (String) -> Unit,
    onReward: () -> Unit,
) {
    val context = LocalContext.current
    val apiKey = LocalSimulaApiKey.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    // With no ad behaviour from the server, a default CloseBehavior supplies the position,
    // treatment and delay used below.
    val close = p.adBehavior?.closeBehavior ?: CloseBehavior()
    // Seeded from the play time already stored on p, so the countdown resumes from that total if
    // this screen is composed again for the same presentation.
    var secondsLeft by remember { mutableIntStateOf(RewardGate.secondsLeft(p.accumulatedPlayTimeMs, close.delaySeconds)) }

    // Keyed on p, so the host callbacks and tracking fire once per presentation and not on
    // recomposition. onPaid runs only when the ad carries a value estimate.
    LaunchedEffect(p) {
        p.callbacks.onDisplayed()
        p.callbacks.onImpression()
        p.valueEstimate?.let { p.callbacks.onPaid(it) }
        trackShown(p.impressionId, apiKey)
        SimulaApiClient.trackImpressionRequest(p.impressionId, apiKey)
    }
    // Play time counts only while the screen is resumed (not while the store is in front).
    LaunchedEffect(p) {
        // repeatOnLifecycle cancels this block on pause and restarts it on resume, where last is
        // reset, so time spent paused is never added.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            var last = SystemClock.uptimeMillis()
            while (true) {
                delay(PLAY_TICK_MS)
                val now = SystemClock.uptimeMillis()
                // The total lives on p rather than in Compose state, so it outlasts restarts of
                // this loop.
                p.accumulatedPlayTimeMs += now - last
                last = now
                // This only ever sets the flag to true and never clears it. RewardGate decides
                // from the total and the configured delay.
                if (RewardGate.isEarned(p.accumulatedPlayTimeMs, close.delaySeconds)) p.rewardEarned = true
                secondsLeft = RewardGate.secondsLeft(p.accumulatedPlayTimeMs, close.delaySeconds)
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        // No token and an empty header list, so a URL creative loads without extra headers. A
        // "close" message from the creative calls onReward, the same action as the close glyph.
        GameWebView(
            url = p.iframeUrl.orEmpty(),
            html = p.mraidHtml,
            baseUrl = p.iframeUrl,
            token = null,
            headers = remember { mutableListOf<Header>() },
            fullscreen = true,
            onClose = onReward,
            onMessage = { (type, _) ->
                // The creative's call to action opens the advertiser's store.
                if (type == "cta") {
                    // On a CTA the host's store callback runs first, then onClicked, then the
                    // store opens with the ad's storeOpen mode. The click request is launched
                    // separately so the tap is not held up.
                    onOpenCustomerStore("cta")
                    p.callbacks.onClicked()
                    CreativeCtaRouter.open(context, p.trackingUrl, p.destination, p.adBehavior?.storeOpen)
                    scope.launch { SimulaApiClient.trackClickRequest(p.impressionId, apiKey) }
                }
            },
            title = "",
            description = "",
            minigameId = null,
            campaignId = null,
            onMessageListener = { _, _ -> },
            statusBarColor = android.graphics.Color.BLACK,
            systemBarsBackground = android.graphics.Color.BLACK,
        )
        // Drawn after the WebView in the Box, so it sits on top of the creative.
        CloseControl(close, secondsLeft, onReward)
    }
}

@Composable
private fun BoxScope.CloseControl(
    close: CloseBehavior,
    secondsLeft: Int,
    onClose: () -> Unit,
) {
    val corner = when (close.position) {
        ClosePosition.TOP_RIGHT -> Alignment.TopEnd
        ClosePosition.TOP_LEFT -> Alignment.TopStart
        ClosePosition.BOTTOM_LEFT -> Alignment.BottomStart
    }
    // The 32dp translucent circle shared by the countdown and the close glyph.
    val badge = Modifier.align(corner).padding(16.dp).size(32.dp).background(Color(0x99000000), CircleShape)
    if (secondsLeft > 0) {
        when (close.treatment) {
            CloseTreatment.COUNTDOWN_CIRCLE ->
                Box(badge, contentAlignment = Alignment.Center) { Text("$secondsLeft", color = Color.White) }
            // Grows as play time accrues. With a 30s delay and 20s left, the width fraction is 1 −
            // 20/30 ≈ 0.33. It always sits at the top-left, whatever the position setting.
            CloseTreatment.PROGRESS_BAR -> Box(
                Modifier.align(Alignment.TopStart)
                    .fillMaxWidth(1f - secondsLeft.toFloat() / close.delaySeconds)
                    .height(4.dp)
                    .background(parseColor(close.progressBarColor, Color.White)),
            )
            CloseTreatment.REWARD_OR_CLOSE_LABEL ->
                Text("Reward in ${secondsLeft}s", color = Color.White, modifier = Modifier.align(corner).padding(16.dp))
            // Nothing shows until the countdown ends.
            CloseTreatment.HIDDEN -> Unit
        }
    } else {
        // A tappable control appears only once secondsLeft reaches 0, whatever the treatment.
        Box(badge.clickable(onClick = onClose), contentAlignment = Alignment.Center) { CloseGlyph() }
    }
}
