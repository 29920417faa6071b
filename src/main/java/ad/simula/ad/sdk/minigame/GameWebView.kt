/*
 * Plays a game page (inline html or a URL) in a WebView. The page posts messages through the
 * SimulaBridge JS object as postMessage(type, data); a "close" message closes the game. The
 * WebView pauses with the lifecycle, and in fullscreen the system bars are hidden until the game
 * leaves composition.
 */
package ad.simula.ad.sdk.minigame

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * The lint suppression covers enabling JavaScript, which the SimulaBridge messages need.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
internal fun GameWebView(
    url: String,
    html: String?,
    baseUrl: String?,
    token: String?,
    headers: MutableList<Header>,
    fullscreen: Boolean,
    onClose: () -> Unit,
    onMessage: (Pair<String, String>) -> Unit,
    title: String,
    description: String,
    minigameId: Any?,
    campaignId: String?,
    onMessageListener: (String, String) -> Unit,
    statusBarColor: Int,
    systemBarsBackground: Int,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val view = LocalView.current
    // Wrapped with rememberUpdatedState, because the bridge object is built only once per WebView
    // and must still call the latest lambdas passed on recomposition.
    val currentOnClose = rememberUpdatedState(onClose)
    val currentOnMessage = rememberUpdatedState(onMessage)
    val currentOnMessageListener = rememberUpdatedState(onMessageListener)

    // Rebuilt only when url or html change. A new baseUrl, token or header list alone does not
    // reload the page.
    val webView = remember(url, html) {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = GameWebViewContentClient(onPageFinished = {}, url = url, ctx = context)
            addJavascriptInterface(
                object {
                    @JavascriptInterface
                    fun postMessage(type: String, data: String) {
                        // JavascriptInterface methods run off the main thread, so the handling is
                        // posted to the WebView's thread. The order is listener, then onMessage,
                        // then close for a "close" type.
                        post {
                            currentOnMessageListener.value(type, data)
                            currentOnMessage.value(type to data)
                            if (type == "close") currentOnClose.value()
                        }
                    }
                },
                "SimulaBridge",
            )
            // Inline html loads against baseUrl as its origin. Headers and token are not sent on
            // this path.
            if (html != null) {
                loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null)
            } else {
                // Duplicate header names keep the last value. A token then overrides any
                // Authorization header with "Bearer " plus the token.
                val sent = headers.associate { it.name to it.value }.toMutableMap()
                token?.let { sent["Authorization"] = "Bearer $it" }
                loadUrl(url, sent)
            }
        }
    }

    // Pauses and resumes the WebView with the host lifecycle. The effect's disposal is whatever
    // GameWebViewLifecycleEffect returns.
    DisposableEffect(lifecycleOwner, webView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> webView.onPause()
                Lifecycle.Event.ON_RESUME -> webView.onResume()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        GameWebViewLifecycleEffect(lifecycleOwner, observer)
    }

    DisposableEffect(fullscreen) {
        // The window is null when not fullscreen or when the context is not an Activity, and then
        // the bars are left alone. The effect is keyed only on fullscreen, so a new bar colour
        // alone is not applied.
        val window = if (fullscreen) (context as? Activity)?.window else null
        window?.let {
            it.statusBarColor = statusBarColor
            WindowCompat.getInsetsController(it, view).hide(WindowInsetsCompat.Type.systemBars())
        }
        GameWebViewWindowInsetsEffect(window, view)
    }

    // The factory returns the remembered WebView. The description joins the non-blank title and
    // description with ": ", giving "Snake: Eat apples", just "Snake", or an empty string when
    // both are blank.
    AndroidView(
        factory = { webView },
        modifier = Modifier
            .fillMaxSize()
            .background(Color(systemBarsBackground))
            .semantics { contentDescription = listOf(title, description).filter { it.isNotBlank() }.joinToString(": ") },
    )
}
