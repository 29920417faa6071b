/*
 * Models the fallback-ad flow as one of four states. Showing carries the fetched ads and the index
 * of the ad on screen.
 */
package ad.simula.ad.sdk.ads

import ad.simula.ad.sdk.bridge.CreativeTelemetryWebViewClient
import ad.simula.ad.sdk.model.AutoStoreRedirect
import ad.simula.ad.sdk.model.AutoStoreRedirectTrigger
import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.fetchFallbacks
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/** Phases of the fallback-ad flow. */
private sealed interface FallbackPhase {
    data object Fetching : FallbackPhase
    data class Showing(val ads: List<SimulaApiClient.FallbackAd>, val index: Int) : FallbackPhase
    data object Content : FallbackPhase
    data object Done : FallbackPhase
}

/**
 * Plays [content] (the playable), then the impression's fallback ads as end screens, one after the
 * other, and calls [onRewardEarned] when all are done. The fallbacks are fetched while the content
 * plays; a close before they arrive waits in Fetching. The auto store redirect fires once, when
 * its trigger point is reached.
 */
@Composable
internal fun FallbackAdHost(
    impressionId: String,
    onRewardEarned: () -> Unit,
    auto: AutoStoreRedirect?,
    onOpenCustomerStore: () -> Unit,
    onTapGesture: () -> Unit,
    content: @Composable (onClose: () -> Unit) -> Unit,
) {
    var phase by remember { mutableStateOf<FallbackPhase>(FallbackPhase.Content) }
    var fallbacks by remember { mutableStateOf<List<SimulaApiClient.FallbackAd>?>(null) }
    var redirected by remember { mutableStateOf(false) }

    fun reached(trigger: AutoStoreRedirectTrigger) {
        if (auto?.enabled == true && auto.trigger == trigger && !redirected) {
            redirected = true
            onOpenCustomerStore()
        }
    }

    LaunchedEffect(impressionId) { fallbacks = fetchFallbacks(impressionId) }
    LaunchedEffect(phase, fallbacks) {
        when (val p = phase) {
            FallbackPhase.Fetching -> fallbacks?.let {
                phase = if (it.isEmpty()) FallbackPhase.Done else FallbackPhase.Showing(it, 0)
            }
            // End screen 1 and 2 follow PLAYABLE_END in the trigger list.
            is FallbackPhase.Showing ->
                AutoStoreRedirectTrigger.entries.getOrNull(p.index + 1)?.let { reached(it) }
            FallbackPhase.Done -> onRewardEarned()
            FallbackPhase.Content -> Unit
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        when (val p = phase) {
            FallbackPhase.Content -> content {
                reached(AutoStoreRedirectTrigger.PLAYABLE_END)
                phase = FallbackPhase.Fetching
            }
            is FallbackPhase.Showing -> FallbackAdView(p.ads[p.index], onTapGesture) {
                phase = if (p.index + 1 < p.ads.size) p.copy(index = p.index + 1) else FallbackPhase.Done
            }
            FallbackPhase.Fetching, FallbackPhase.Done -> Unit
        }
    }
}

/** One fallback ad (html or iframe URL) with a close control; taps on it are reported. */
@SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
@Composable
private fun FallbackAdView(ad: SimulaApiClient.FallbackAd, onTap: () -> Unit, onClose: () -> Unit) {
    Box(Modifier.fillMaxSize()) {
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = CreativeTelemetryWebViewClient(telemetryFormat = "fallback")
                    setOnTouchListener { _, e ->
                        if (e.action == MotionEvent.ACTION_UP) onTap()
                        false
                    }
                }
            },
            update = { web ->
                if (web.tag != ad.adId) {
                    web.tag = ad.adId
                    if (ad.html != null) web.loadDataWithBaseURL(ad.iframeUrl, ad.html, "text/html", "utf-8", null)
                    else web.loadUrl(ad.iframeUrl.orEmpty())
                }
            },
        )
        Box(
            Modifier.align(Alignment.TopEnd).padding(16.dp).size(32.dp)
                .background(Color(0x99000000), CircleShape).clickable(onClick = onClose),
            contentAlignment = Alignment.Center,
        ) { CloseGlyph() }
    }
}
