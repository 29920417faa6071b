package ad.simula.ad.sdk.nativead

import ad.simula.ad.sdk.minigame.GameWebViewContentClient
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class WebViewClientsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A crash as the platform reports it; both clients must return true, since returning false
     * from onRenderProcessGone lets the platform end the app.
     */
    private val crash = object : RenderProcessGoneDetail() {
        override fun didCrash() = true
        override fun rendererPriorityAtExit() = 0
    }

    /**
     * Only the URL, the main-frame flag and the gesture flag change between calls.
     */
    private fun request(url: String, gesture: Boolean, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = gesture
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun nativeClientReloadsTwiceAfterRendererCrashesThenFailsAndOpensTappedLinksOutside() {
        val events = mutableListOf<String>()
        val wiring = NativeAdWiring({ events += "reload" }, { events += "error" }, { events += "open $it" })
        val client = NativeAdWebViewClient(wiring, documentStartSupported = true)
        val web = WebView(app)
        // Three crashes in a row: the first two ask for a reload, the third reports an error, and
        // every call returns true.
        repeat(3) { assertTrue(client.onRenderProcessGone(web, crash)) }
        // Runs any work the client posted to the main looper before the events are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("reload", "reload", "error"), events)
        // A finished page load resets the strike count to 0, so a later crash starts again with
        // reloads.
        client.onPageFinished(web, "https://ad.example/creative")
        assertEquals(0, wiring.renderGoneStrikes)

        // Only a main-frame navigation with a user gesture is taken out of the WebView and handed
        // to the open callback; without a gesture, or in a subframe, it returns false and loads in
        // place.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://shop.example/", gesture = false)))
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://shop.example/", gesture = true, mainFrame = false)))
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://shop.example/", gesture = true)))
        assertEquals("open https://shop.example/", events.last())
    }

    @Test
    fun gameClientKeepsItsHostInPlaceAndSendsOtherHostsOut() {
        // A real activity is needed because the client starts outside links as an ACTION_VIEW
        // activity from it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get() // GameWebView passes its activity
        val client = GameWebViewContentClient({}, "https://games.example/play/1", activity)
        val web = WebView(activity)
        // A URL on the same host as the game stays in the WebView; a different host returns true
        // and opens outside.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://games.example/play/2", gesture = true)))
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://store.example/app", gesture = true)))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity?.action)
        assertTrue("renderer crash handled", client.onRenderProcessGone(web, crash))
    }
}
