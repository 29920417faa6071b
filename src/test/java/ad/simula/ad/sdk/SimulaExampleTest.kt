/*
 * The Simula SDK's example, run as tests: initialize against the API server stand-in, load and
 * show a rewarded ad, show the invitation card, load and show a native ad. Screenshots go to
 * -Dsimula.shots (default target/simula-shots).
 */
package ad.simula.ad.sdk

import ad.simula.ad.sdk.ads.RewardedCallbacks
import ad.simula.ad.sdk.ads.SimulaAdError
import ad.simula.ad.sdk.ads.SimulaAds
import ad.simula.ad.sdk.ads.SimulaRewardedActivity
import ad.simula.ad.sdk.ads.SimulaRewardedAd
import ad.simula.ad.sdk.data.MiniGameInvitationConfig
import ad.simula.ad.sdk.data.MiniGameInvitationCreative
import ad.simula.ad.sdk.image.CachedAsyncImage
import ad.simula.ad.sdk.minigame.MiniGameInvitation
import ad.simula.ad.sdk.model.AdValue
import ad.simula.ad.sdk.nativead.NativeAdWebViewClient
import ad.simula.ad.sdk.nativead.NativeAdWiring
import ad.simula.ad.sdk.nativead.trackNativeAdViewability
import ad.simula.ad.sdk.network.SimulaApiClient
import ad.simula.ad.sdk.network.loadNative
import ad.simula.ad.sdk.network.trackImpressionRequest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import stubs.server.SimulaApiServer

/**
 * Runs under Robolectric at API 35 with a plain Application. Native graphics mode makes drawing
 * into a bitmap give real pixels, which the screenshot and colour checks below depend on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SimulaExampleTest {
    private lateinit var server: SimulaApiServer

    @Before
    fun initialize() {
        // DATA writes its own URLs as "{base}/…". The assertion on the store redirect shows that
        // each one comes back under this server's base URL.
        server = SimulaApiServer.start(0, DATA)
        // No animations: the invitation's endless CTA pulse would keep the looper busy for ever.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        runBlocking { SimulaAds.initialize(RuntimeEnvironment.getApplication(), "demo-key", devMode = true, baseUrl = server.baseUrl()) }
    }

    /** Every activity a test opens; all are destroyed after it, so no coroutine of one test outlives it. */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    /**
     * setup() takes the activity through create, start, postCreate and resume and makes it
     * visible. Keeping the controller in opened is what lets stop() tear it down.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }

    @After
    fun stop() {
        // Activities a test already destroyed, such as the rewarded screens, are skipped, so each
        // lifecycle is ended exactly once.
        opened.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        // This gives work posted during teardown 200 ms to run while the server is still up.
        advance(200)
        // The log of server calls is printed so a failing test shows what the SDK actually
        // requested.
        println("Simula server calls:\n  " + server.calls().joinToString("\n  "))
        server.stop()
    }

    @Test
    fun rewardedAdClosesThenRewardsOnce() {
        val events = mutableListOf<String>()
        // By this point the ad is loaded, show() has been called and the rewarded activity is open
        // and resumed.
        val screen = showRewarded(events)
        advance(400)
        // bidAmt 2.5 in DATA is expected to arrive as 2500 value micros.
        assertEquals(listOf("displayed", "impression", "paid 2500"), events)
        // closeBehavior sets delaySeconds to 1, so the close button must still be hidden after 400
        // ms.
        assertTrue("no close before the reward", screen.get().findClickable("✕") == null)
        // This adds 1200 ms to the earlier 400 ms, so 1600 ms have passed, which is beyond the
        // one-second close delay.
        advance(1200)
        screen.get().screenshot("simula-rewarded.png")
        screen.get().click("✕") // ends the playable; the fallback ad (end screen) follows
        // The wait stops early as soon as the end screen's own close button appears, and gives up
        // after 300 ms.
        advance(300) { screen.get().findClickable("✕") != null }
        // Robolectric records activity starts instead of performing them. The redirect set for
        // "End Screen 1 Open" is therefore read here as an intent.
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity // the auto store redirect
        assertEquals(server.baseUrl() + "/page/store", store.dataString)
        screen.get().click("✕")
        advance(300)
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        // Reading the next started activity gives nothing even after destroy, so the redirect
        // happened only once.
        assertEquals("one redirect", null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // The first three events are dropped: displayed, impression and paid. The elapsed seconds
        // at the end of each event are cut off, which leaves close followed by reward.
        assertEquals(listOf("close true", "reward true"), events.drop(3).map { it.substringBeforeLast(' ') })
        // With 1600 ms played, the elapsed time reported with the reward is expected to be at
        // least one second.
        assertTrue(events.last().substringAfterLast(' ').toDouble() >= 1.0)
        // The end screen came from the server's fallbacks in DATA.
        assertTrue(server.calls().any { it.startsWith("GET /load/fallbacks/") })
    }

    @Test
    fun backingOutKeepsAnEarnedRewardOnly() {
        // The play times fall on either side of the one-second close delay. After 200 ms, backing
        // out closes with nothing earned. After 1400 ms, the reward has been earned and is kept.
        for ((playMs, expected) in listOf(200L to listOf("close false"), 1400L to listOf("close true", "reward true"))) {
            val events = mutableListOf<String>()
            // Each round loads a new ad and opens a new host and a new rewarded screen.
            val screen = showRewarded(events)
            advance(playMs)
            screen.get().onBackPressedDispatcher.onBackPressed()
            screen.pause().stop().destroy()
            assertEquals(expected, events.drop(3).map { it.substringBeforeLast(' ') })
        }
    }

    @Test
    fun unknownApiKeyGivesNoSession() {
        // "wrong-key" is not in DATA's apiKeys, so a second initialize call gives no session and
        // throws.
        assertThrows(SimulaAdError.NoSession::class.java) {
            runBlocking { SimulaAds.initialize(RuntimeEnvironment.getApplication(), "wrong-key") }
        }
    }

    @Test
    fun invitationCardRendersAndReportsTaps() {
        val activity = open(ComponentActivity::class.java).get()
        val taps = mutableListOf<String>()
        val creative = MiniGameInvitationCreative(
            MiniGameInvitationConfig(
                cardWidth = "100%", titleText = "Space Run", subText = "Play a quick round with Nova",
                ctaText = "Play", charImage = server.baseUrl() + "/image/nova.png",
            ),
        )
        // The taps are recorded in order, so the test can check which callbacks a single tap
        // triggers.
        activity.setContent { MiniGameInvitation(creative, onClick = { taps += "click" }, onDismiss = { taps += "dismiss" }) }
        // This leaves 600 ms for the card's image to load and for the layout to settle. Animations
        // are already switched off.
        advance(600)
        val shot = activity.screenshot("simula-invitation.png")
        val pixels = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
        // Each check looks for an exact ARGB value anywhere in the window's pixels.
        assertTrue("card background drawn", pixels.any { it == 0xFFFFF8E1.toInt() })
        assertTrue("CTA drawn", pixels.any { it == 0xFFFF8C00.toInt() })
        activity.click("Play")
        activity.click("✕")
        // Tapping "Play" is expected to report a dismiss and then a click. Tapping "✕" reports
        // only a dismiss.
        assertEquals(listOf("dismiss", "click", "dismiss"), taps)
    }

    @Test
    fun cachedImageDrawsOrReportsItsError() {
        val activity = open(ComponentActivity::class.java).get()
        var errors = 0
        activity.setContent {
            Column {
                // The PNG is drawn at 64 dp in the first row of the column, so pixel (4, 4) lies
                // inside it.
                CachedAsyncImage(server.baseUrl() + "/image/nova.png", null, Modifier.size(64.dp))
                // This URL serves a page, not an image, so decoding it has to end in onError.
                CachedAsyncImage(server.baseUrl() + "/page/not-an-image", null, onError = { errors++ })
            }
        }
        // The wait lasts up to 2 s and ends once the error is reported. Another 200 ms follows so
        // the first image has time to draw.
        advance(2000) { errors > 0 }
        advance(200)
        val shot = activity.screenshot("simula-image.png")
        // Exactly one error is expected: the valid PNG must not report one.
        assertEquals(1, errors)
        assertEquals("the PNG's colour", "nova.png".hashCode() or 0xFF000000.toInt(), shot.getPixel(4, 4))
    }

    @Test
    fun nativeImpressionAfterTheDwell() {
        val native = runBlocking {
            // `!!` makes the test fail at once if setup left no session id.
            loadNative(0, SimulaAds.sessionId!!, "native-unit", null, "100%", "light", null, null, null)
        }
        // native-unit in DATA has an ad, so the response must say that an ad was inserted.
        assertTrue(native.adInserted)
        val activity = open(ComponentActivity::class.java).get()
        var impressions = 0
        activity.setContent {
            Box(
                Modifier.size(200.dp).trackNativeAdViewability(enabled = true) {
                    impressions++
                    runBlocking { SimulaApiClient.trackImpressionRequest(native.impressionId, SimulaAds.apiKey) }
                },
            ) {
                AndroidView(factory = {
                    WebView(it).apply {
                        // The wiring is given three empty callbacks, and document-start scripts
                        // are marked as unsupported.
                        webViewClient = NativeAdWebViewClient(NativeAdWiring({}, {}, {}), documentStartSupported = false)
                        // The HTML rendered from DATA is loaded with iframeUrl as the base URL. A
                        // null renderedHtml becomes an empty page.
                        loadDataWithBaseURL(native.iframeUrl, native.renderedHtml.orEmpty(), "text/html", "utf-8", null)
                    }
                })
            }
        }
        // The checks come at 600 ms, 1500 ms and 2100 ms. None before the first, one by the second
        // and still one at the third places the dwell between 600 and 1500 ms and proves it fires
        // only once.
        advance(600)
        assertEquals("not before the dwell", 0, impressions)
        advance(900)
        assertEquals(1, impressions)
        advance(600)
        assertEquals("once", 1, impressions)
        assertTrue(server.calls().contains("POST /impressions/${native.impressionId}/seen"))
    }

    /**
     * Opens a host activity, loads the rewarded unit and shows it.
     */
    private fun showRewarded(events: MutableList<String>): ActivityController<SimulaRewardedActivity> {
        val host = open(ComponentActivity::class.java).get()
        val ad = SimulaRewardedAd("rewarded-unit")
        runBlocking { ad.load() }
        ad.show(host, Recorder(events))
        // Under Robolectric, show() only records the intent it starts, so that intent is taken
        // from the host and the rewarded activity is built from it by hand.
        return open(SimulaRewardedActivity::class.java, shadowOf(host).nextStartedActivity)
    }

    /**
     * The reward and close events end with the elapsed seconds. This is why the tests cut off the
     * last space-separated token before comparing.
     */
    private class Recorder(val events: MutableList<String>) : RewardedCallbacks {
        override fun onDisplayed() { events += "displayed" }
        override fun onClicked() { events += "clicked" }
        override fun onImpression() { events += "impression" }
        override fun onRewardCompleted(earned: Boolean, elapsedPlayTimeSeconds: Double) { events += "reward $earned $elapsedPlayTimeSeconds" }
        override fun onClose(earned: Boolean, elapsedPlayTimeSeconds: Double) { events += "close $earned $elapsedPlayTimeSeconds" }
        override fun onPaid(adValue: AdValue) { events += "paid ${adValue.valueMicros}" }
    }

    private companion object {
        val DATA = """
            {"apiKeys": ["demo-key"],
             "adUnits": {
               "rewarded-unit": {"format": "rewarded", "ad": {"iframeUrl": "{base}/page/playable", "destination": "https://example.com/app",
                 "trackingUrl": "{base}/page/store", "bidAmt": 2.5,
                 "adBehavior": {"closeBehavior": {"delaySeconds": 1, "treatment": "countdown-circle", "position": "top right"},
                   "autoStoreRedirect": {"enabled": true, "trigger": "End Screen 1 Open"}}}},
               "native-unit": {"format": "native", "ad": {"adFormat": "html", "renderedHtml": "<b>Native ad</b>", "iframeUrl": "{base}/page/native"}}},
             "fallbacks": [{"adId": "end-1", "html": "<h1>Get the game</h1>"}]}
        """.trimIndent()

        /** Lets [ms] pass on both clocks: Compose's delays wait in real time, the looper's clock is Robolectric's. */
        fun advance(ms: Long, until: () -> Boolean = { false }) {
            // Time passes in 50 ms steps, and any remainder under 50 is dropped. For example,
            // advance(1225) runs 24 steps, which is 1200 ms.
            repeat((ms / 50).toInt()) {
                // The condition is checked before each step. This `return` leaves advance itself,
                // not just the current step, so the rest of the time is skipped.
                if (until()) return
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
        }

        fun Activity.screenshot(name: String): Bitmap {
            val v = window.decorView
            // createBitmap fails on a zero width or height, so the window must already be laid
            // out.
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            // When -Dsimula.shots is not set, the folder is resolved against the working
            // directory.
            val dir = File(System.getProperty("simula.shots") ?: "target/simula-shots").apply { mkdirs() }
            // PNG is lossless, so the quality argument has no effect. The bitmap is returned so
            // the tests can check its pixels.
            File(dir, name).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            return bmp
        }

        fun Activity.findClickable(text: String): SemanticsNode? {
            // Lists every view in the hierarchy, each parent before its children.
            fun views(v: View): Sequence<View> =
                sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())
            fun nodes(n: SemanticsNode): Sequence<SemanticsNode> = sequenceOf(n) + n.children.asSequence().flatMap { nodes(it) }
            // Only Compose roots carry semantics. Their trees are searched in the same order, and
            // the first node that has a click action and whose text list has an exact match is
            // returned. If there is no such node, the result is null.
            return views(window.decorView).filterIsInstance<ViewRootForTest>()
                .flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }
                .firstOrNull { n ->
                    n.config.getOrNull(SemanticsActions.OnClick) != null &&
                        n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
                }
        }

        fun Activity.click(text: String) {
            // Fails with the label in the message when nothing clickable shows it.
            val node = findClickable(text) ?: error("nothing clickable shows \"$text\"")
            // The click action is invoked directly, with no touch events. The looper is then idled
            // so tasks already due, including the callbacks the tap posts, run before the caller
            // checks the results.
            node.config[SemanticsActions.OnClick].action!!.invoke()
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
