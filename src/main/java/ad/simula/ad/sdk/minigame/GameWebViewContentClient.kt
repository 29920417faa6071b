/*
 * Web client for the game page that reports first paint, keeps same-host navigation inside the
 * WebView, opens other links in an outside app and records render-process crashes.
 */
package ad.simula.ad.sdk.minigame

import ad.simula.ad.sdk.bridge.recordRenderProcessGone
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class GameWebViewContentClient(
    private val onPageFinished: () -> Unit,
    private val url: String,
    private val ctx: Context,
) : WebViewClient() {
    // fires when page is first painted
    override fun onPageCommitVisible(view: WebView?, committedUrl: String?) {
        // A blank page commit is not the game, so it does not count as finished.
        if (committedUrl == "about:blank") return
        onPageFinished()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // With no request URL, the WebView handles the load itself.
        val requestedUrl = request?.url?.toString() ?: return false

        return if (requestedUrl == url) {
            false
        } else if (Uri.parse(url).host == Uri.parse(requestedUrl).host) {
            false
        } else {
            // A failed launch, such as when no app handles the link, is swallowed, yet true is
            // still returned.
            runCatching {
                ctx.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(requestedUrl))
                )
            }

            true
        }
    }

    /**
     * The recorder's answer goes straight back to WebView, which treats false as not handled.
     */
    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?,
    ): Boolean = recordRenderProcessGone("minigame", detail)
}
