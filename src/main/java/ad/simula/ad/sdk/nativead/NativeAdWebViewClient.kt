/*
 * Handles page lifecycle events for the native ad WebView and routes failures and navigations to
 * the wiring object. Page start injects the bridge script when document-start scripts are not
 * available. Main-frame errors blank the page and report a load error. Renderer crashes are
 * counted in the wiring's strike counter, which a finished real page clears. User-tapped
 * main-frame links are opened outside the WebView.
 */
package ad.simula.ad.sdk.nativead

import ad.simula.ad.sdk.bridge.CreativeTelemetryWebViewClient
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * WebViewClient for the native ad WebView, built on the shared CreativeTelemetryWebViewClient.
 * Adds a bridge-script fallback when document-start scripts are unsupported, main-frame error
 * handling, render-process-gone recovery (up to two reloads, then a load error) and opening of
 * user-initiated main-frame navigations externally.
 */
internal class NativeAdWebViewClient(
  private val wiring: NativeAdWiring,
  private val documentStartSupported: Boolean,
) : CreativeTelemetryWebViewClient(telemetryFormat = "character_ad") {
  /**
   * Renderer-crash callbacks post their recovery through this handler so the wiring is always
   * called on the main thread.
   */
  private val main = Handler(Looper.getMainLooper())

  override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    super.onPageStarted(view, url, favicon)
    // Without document-start script support, inject the bridge script here instead.
    val view = view ?: return
    if (!documentStartSupported) {
      view.evaluateJavascript(BRIDGE_SCRIPT, null)
    }
  }

  /**
   * Only a finished load of a page other than about:blank clears the strike count, so blanking
   * after an error never resets it.
   */
  override fun onPageFinished(view: WebView?, url: String?) {
    super.onPageFinished(view, url)
    // A successful load of a real page resets the render-gone strike counter; about:blank
    // does not count.
    if (url != null && url != "about:blank") wiring.renderGoneStrikes = 0
  }

  @Suppress("DEPRECATION")
  override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
    val handled = super.onRenderProcessGone(view, detail)
    // The flag is set before the recovery is posted, so the posted work already sees it.
    wiring.renderGone = true
    // Recover on the main thread: retry up to two times, then report a load error.
    wiring.renderGoneStrikes++
    val retry = wiring.renderGoneStrikes <= 2
    main.post { if (retry) wiring.onRenderGone() else wiring.onLoadError() }
    // The base class's answer is returned unchanged.
    return handled
  }

  /**
   * A missing view or request, or a sub-frame request, ends the call before any handling.
   */
  override fun onReceivedError(
    view: WebView?,
    request: WebResourceRequest?,
    error: WebResourceError?,
  ) {
    val view = view ?: return
    val request = request ?: return
    if (!request.isForMainFrame) return
    // Only main-frame failures are surfaced; sub-resource failures are ignored.
    view.loadUrl("about:blank")
    // Reported after the page is blanked, so the failed content is no longer shown.
    wiring.onLoadError()
  }

  @Suppress("DEPRECATION")
  override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
    val view = view ?: return
    val request = request ?: return
    if (!request.isForMainFrame) return
    // An HTTP error status on the main frame is treated like a load failure.
    view.loadUrl("about:blank")
    // Same order as the resource error path: blank first, then report.
    wiring.onLoadError()
  }

  override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
    val view = view ?: return false
    val request = request ?: return false
    // Only main-frame navigations are intercepted.
    if (!request.isForMainFrame) return false
    val dest = request.url?.toString() ?: return false
    // about: destinations load in place.
    if (dest.startsWith("about:")) return false
    // Navigations without a user gesture load in place; user taps open externally.
    if (!request.hasGesture()) return false
    // Returning true cancels the navigation inside the WebView, so the ad page stays loaded.
    wiring.openExternal(dest)
    return true
  }
}
