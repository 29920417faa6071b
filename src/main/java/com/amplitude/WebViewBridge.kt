/*
 * Connects a WebView page to session replay. It injects a recording script and opens a web message
 * channel. A handshake gives one port to the page, and JSON browser events arriving on the other
 * port are mapped for the listener. setupWebView can be called repeatedly. currentUrl,
 * isScriptInjected and the ports in the holder record progress, so each step runs once per page
 * and a failed step is retried on the next call. A URL change or a fatal mapping error clears this
 * state, which forces a fresh injection and channel.
 */
package com.amplitude

import android.net.Uri
import android.webkit.WebView
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebMessagePortCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.amplitude.android.internal.webview.BrowserEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.sync.Mutex

internal class WebViewBridge(
    startId: Int,
    injectScript: String,
    sessionToken: String,
    listener: BrowserEventListener?,
    logger: SessionLogger?
) {
    private var listener: BrowserEventListener? = listener
    private var logger: SessionLogger? = logger

    private val eventProcessor = SnapshotEventMapper(startId)
    private val webMessageManager = WebMessageChannelHolder()
    private val injectScript: String = injectScript
    private val handshakeMessage: String = "activate_recording_channel:$sessionToken"
    private var currentUrl: String? = null
    private var isScriptInjected = false

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val mutex = Mutex()

    suspend fun setupWebView(webView: WebView) {
        // Both features are checked first, so an unsupported WebView returns before any state is
        // touched.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)
        ) {
            return
        }

        // The injected script and message channel need JavaScript. A WebView where the caller left
        // it off stays that way, and setup does nothing.
        if (!webView.settings.javaScriptEnabled) {
            return
        }

        val url = webView.url
        if (url.isNullOrBlank() || url == "about:blank") {
            return
        }

        if (url != currentUrl) {
            isScriptInjected = false
            // Close existing ports before creating new ones
            webMessageManager.port1?.close()
            webMessageManager.port1 = null
            webMessageManager.port2 = null
            webMessageManager.callback = null

            // The page's own href confirms that the loaded document matches webView.url before
            // anything is injected.
            val href = WebViewScriptEvaluator.evaluate(
                webView,
                "window.location.href"
            )
            if (href.isNullOrEmpty() || href.equals("about:blank", ignoreCase = true)) {
                return
            }

            // The value may come back wrapped in double quotes, which are stripped before
            // comparing it with url.
            val normalizedHref = href.removeSurrounding("\"")
            // On a mismatch currentUrl is left unchanged, so the next call repeats this check.
            if (normalizedHref != url) {
                return
            }

            currentUrl = normalizedHref
        }

        if (!isScriptInjected) {
            val result = WebViewScriptEvaluator.evaluate(
                webView,
                injectScript
            )
            // Injection counts as done only when the script returns exactly the string true. Any
            // other result leaves the flag false, and injection is retried on the next call.
            isScriptInjected = result == "true"
        }

        // Only create channels if they don't already exist
        if (webMessageManager.port1 == null || webMessageManager.port2 == null) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.CREATE_WEB_MESSAGE_CHANNEL) &&
                WebViewFeature.isFeatureSupported(WebViewFeature.POST_WEB_MESSAGE)) {

                if (webMessageManager.port1 == null || webMessageManager.port2 == null) {
                    // If creation fails the ports stay null, which skips the handshake below and
                    // makes the next call try again.
                    try {
                        val ports = WebViewCompat.createWebMessageChannel(webView)
                        webMessageManager.port1 = ports[0]
                        webMessageManager.port2 = ports[1]
                    } catch (e: Exception) {
                        // Failed to create WebMessageChannel
                    }
                }

                // Messages delivered through the holder's callback go to handleWebViewEvent.
                webMessageManager.callback = {
                    handleWebViewEvent(
                        it
                    )
                }
                if (webMessageManager.port1 != null && webMessageManager.port2 != null) {
                    webMessageManager.port1!!.setWebMessageCallback(
                        WebMessageCallbackAdapter(
                            webMessageManager
                        )
                    )

                    // The handshake transfers port2 to the page, and what the page posts on it
                    // arrives at port1's callback.
                    val msg = WebMessageCompat(handshakeMessage, arrayOf<WebMessagePortCompat?>(webMessageManager.port2))
                    // Restrict postWebMessage to the WebView's current origin instead of wildcard "*".
                    val targetUri = try {
                        // Extract origin (scheme + host + port) from current URL
                        val uri = Uri.parse(url)
                        Uri.Builder()
                            .scheme(uri.scheme ?: "https")
                            .authority(uri.authority ?: "")
                            .build()
                    } catch (e: Exception) {
                        // If URL parsing fails, fall back to wildcard
                        Uri.parse("*")
                    }
                    WebViewCompat.postWebMessage(
                        webView,
                        msg,
                        targetUri
                    )
                }
            }
        }
    }

    /**
     * Parse errors and mapping errors both become a failed Result, so nothing thrown here leaves
     * this method.
     */
    fun handleWebViewEvent(event: String) {
        val result = try {
            eventProcessor.mapEvent(
                eventProcessor.gson.fromJson(
                    event, BrowserEvent::class.java
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
        if (result.isSuccess) {
            listener?.invoke(result.getOrThrow())
        }

        // Invalid events and recoverable script errors are only warned about. A fatal browser
        // error first resets the bridge, so the next setupWebView re-injects the script and
        // reopens the channel. Any other error is logged as an exception.
        result.exceptionOrNull()?.let { exception ->
            when (exception) {
                is MapperException.InvalidEventException,
                is MapperException.RecoverableScriptException -> {
                    logger?.warn(WarningLogEvent(exception))
                }

                is MapperException.FatalBrowserException -> {
                    reset()
                    logger?.error(ErrorLogEvent(exception))
                }

                else -> {
                    logger?.logException(
                        exception,
                        ExceptionLogEvent(exception)
                    )
                }
            }
        }
    }

    /**
     * Clears the url, the injection flag and the ports so that the next setupWebView starts over.
     * cancelChildren stops work launched in scope but keeps the scope itself usable.
     */
    fun reset() {
        logger?.log(ResetLogEvent(this))
        scope.coroutineContext.cancelChildren()
        currentUrl = null
        isScriptInjected = false
        webMessageManager.port1?.close()
        webMessageManager.port1 = null
        webMessageManager.port2 = null
        webMessageManager.callback = null
    }
}
