/*
 * WebViewClient base of the creative WebViews: records page load time, main-frame load errors and
 * renderer crashes as telemetry under the creative's format.
 */
package ad.simula.ad.sdk.bridge

import ad.simula.ad.sdk.telemetry.Telemetry
import android.graphics.Bitmap
import android.os.SystemClock
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal open class CreativeTelemetryWebViewClient(
    private val telemetryFormat: String,
) : WebViewClient() {
    private var startedAtMs = -1L

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        startedAtMs = SystemClock.elapsedRealtime()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (startedAtMs < 0 || url == "about:blank") return
        Telemetry.recordLifecycle(
            eventType = "webview_page_loaded",
            adType = telemetryFormat,
            props = mapOf("loadMs" to SystemClock.elapsedRealtime() - startedAtMs),
        )
        startedAtMs = -1L
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        if (request?.isForMainFrame != true) return
        Telemetry.recordLifecycle(
            eventType = "webview_load_error",
            adType = telemetryFormat,
            props = mapOf("code" to error?.errorCode, "description" to error?.description?.toString()),
        )
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean =
        recordRenderProcessGone(telemetryFormat, detail)
}

/**
 * Records a renderer crash and answers true (handled), so WebView does not kill the app; the
 * caller recovers or drops its WebView.
 */
internal fun recordRenderProcessGone(format: String, detail: RenderProcessGoneDetail?): Boolean {
    Telemetry.recordLifecycle(
        eventType = "webview_render_process_gone",
        adType = format,
        props = mapOf("didCrash" to detail?.didCrash()),
    )
    return true
}
