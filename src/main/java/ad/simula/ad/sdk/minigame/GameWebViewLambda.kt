/*
 * Holds every argument of a GameWebView call so the call can be replayed later as a (Composer?,
 * Int) -> Unit function.
 */
package ad.simula.ad.sdk.minigame

import androidx.compose.runtime.Composer

/**
 * Each field is captured once at construction and passed on unchanged at every invoke; the headers
 * list is stored as given, so later changes to it appear in the next call.
 */
internal class GameWebViewLambda(
    private val url: String,
    private val html: String?,
    private val baseUrl: String?,
    private val token: String?,
    private val headers: MutableList<Header>,
    private val fullscreen: Boolean,
    private val onClose: () -> Unit,
    private val onMessage: (Pair<String, String>) -> Unit,
    private val title: String,
    private val description: String,
    private val minigameId: Any?,
    private val campaignId: String?,
    private val onMessageListener: (String, String) -> Unit,
    private val statusBarColor: Int,
    private val systemBarsBackground: Int,
    private val changed: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The Int argument force is ignored, and only the Composer is forwarded.
     */
    override fun invoke(composer: Composer?, force: Int) {
        // The stored changed flags are passed on with bit 0x1 set on every call, whatever they
        // held before.
        GameWebView(
            url = url,
            html = html,
            baseUrl = baseUrl,
            token = token,
            headers = headers,
            fullscreen = fullscreen,
            onClose = onClose,
            onMessage = onMessage,
            title = title,
            description = description,
            minigameId = minigameId,
            campaignId = campaignId,
            onMessageListener = onMessageListener,
            statusBarColor = statusBarColor,
            systemBarsBackground = systemBarsBackground,
            composer = composer,
            changed = this.changed or 0x1,
        )
    }
}
