/*
 * Tests AmplitudeEngagement end to end against a local EngagementServer that serves the items JSON
 * written to a temporary file. `nudge` builds one item's JSON, and `serve` rewrites the file, so a
 * later refresh fetches the new items from the same server. `engagement` writes the file, starts
 * the server and creates the engagement. `booted` also boots a user and waits until the items are
 * listed. Results arrive on other threads and on the main looper, so `waitUntil` idles the main
 * looper between checks. Every engagement created is shut down after the test, and the last server
 * is stopped.
 */
package com.amplitude.android.engagement

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.amplitude.android.engagement.plugin.InactiveUserDetector
import com.amplitude.android.engagement.plugin.RageTapDetector
import com.amplitude.android.engagement.ui.theme.ThemeMode
import com.amplitude.android.engagement.util.SDKSettings
import com.amplitude.core.Amplitude
import com.amplitude.core.Configuration
import com.amplitude.core.events.BaseEvent
import com.amplitude.core.platform.Plugin
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.EngagementServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AmplitudeEngagementTest {
    private var server: EngagementServer? = null
    /**
     * This is set by `engagement`. Calling `serve` before any `engagement` throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemsFile: File

    private val engagements = mutableListOf<AmplitudeEngagement>()

    @After
    fun stopServerAndEngagements() {
        engagements.forEach { it.shutdown() }
        server?.stop()
    }

    /**
     * The id is both the title suffix and the variant id, and the trigger is inserted as raw JSON.
     * For example, `nudge(2, "two", ..., steps = 3)` gives title T2 with steps s1, s2 and s3. A
     * page adds EXACT page targeting on that URL.
     */
    private fun nudge(id: Int, key: String, trigger: String, page: String? = null, steps: Int = 1) =
        """{"title":"T$id","variantId":$id,"flagKey":"$key","variant":"on","type":"GUIDE","showStepCounter":false,
        "isDismissible":true,"isSnoozable":false,"snoozeLabel":"","triggerConfig":$trigger,
        "steps":[${(1..steps).joinToString(",") { """{"id":"s$it","title":"Step $it","content":[],"formFactor":{"type":"modal"}}""" }}]
        ${page?.let { ""","pageTargeting":{"configs":[{"matchType":"EXACT","url":"$it"}]}""" } ?: ""}}"""

    /**
     * The file is written before the server starts, so the first fetch already sees these items.
     */
    private fun engagement(vararg items: String, minimumSDKVersion: String = "3.0.0", extra: String = ""): AmplitudeEngagement {
        itemsFile = File.createTempFile("engagement-items", ".json").apply { deleteOnExit() }
        serve(*items, minimumSDKVersion = minimumSDKVersion, extra = extra)
        server = EngagementServer.start(itemsFile)
        return AmplitudeEngagement(RuntimeEnvironment.getApplication(), "key", AmplitudeInitOptions(serverUrl = server!!.url))
            .also { engagements += it }
    }

    /**
     * `extra` is inserted after the items array and before the closing brace, so it must begin
     * with a comma.
     */
    private fun serve(vararg items: String, minimumSDKVersion: String = "3.0.0", extra: String = "") =
        itemsFile.writeText("""{"minimumSDKVersion":"$minimumSDKVersion","items":[${items.joinToString(",")}]$extra}""")

    /**
     * The cast fails if creation returned the no-op stub, for example when the server asks for a
     * newer SDK.
     */
    private fun booted(vararg items: String, extra: String = ""): AmplitudeEngagementImpl =
        (engagement(*items, extra = extra) as AmplitudeEngagementImpl).also {
            it.boot("user-1")
            waitUntil { it.list().isNotEmpty() }
        }

    /**
     * The content view is set between create and start. visible() attaches the window, which the
     * tests need for touches and drawing.
     */
    private fun activity(content: View? = null): Activity =
        Robolectric.buildActivity(ComponentActivity::class.java).create().also { controller ->
            content?.let { controller.get().setContentView(it) }
        }.start().resume().visible().get()

    /**
     * Each round idles the main looper so work posted to it runs. The final idle runs whatever the
     * last successful check left pending.
     */
    private fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A nudge counts as rendered while a view manager is registered under its variant id.
     */
    private fun AmplitudeEngagementImpl.rendered(variantId: Int) = activeNudgeViewManagers.containsKey(variantId)

    @Test
    fun createGivesTheStubWhenTheServerAsksForANewerSdkOrInitFails() {
        // A minimum of 3.5.0 yields the no-op stub, while 3.4.0 yields the real implementation.
        assertTrue(engagement(minimumSDKVersion = "3.5.0") is AmplitudeEngagementNoOpStub)
        // The first server is stopped before `engagement` overwrites the field, since @After stops
        // only the last one.
        server?.stop()
        assertTrue(engagement(minimumSDKVersion = "3.4.0") is AmplitudeEngagementImpl)
        // The implementation factory throws here, so creation falls back to the no-op stub, whose
        // list is empty.
        val failing = AmplitudeEngagement.makeAmplitudeEngagementInstance(
            context = RuntimeEnvironment.getApplication(),
            apiKey = "key",
            options = AmplitudeInitOptions(serverUrl = server!!.url),
            impl = { _, _, _, _ -> error("no JS engine") },
            platform = DevelopmentPlatform.android,
        )
        assertTrue(failing is AmplitudeEngagementNoOpStub)
        assertEquals(emptyList<Any>(), failing.list())
    }

    @Test
    fun versionCompareIsNumericAndRejectsNonNumbers() {
        // Parts are compared as numbers, so 3.4.0 is below 3.10 because 4 < 10. 3.4 is not below
        // 3.4.0. A part that is not a number makes the result null.
        assertEquals(true, SDKSettings.isVersion("3.4.0", lessThan = "3.10"))
        assertEquals(false, SDKSettings.isVersion("3.4", lessThan = "3.4.0"))
        assertEquals(false, SDKSettings.isVersion("3.4.1", lessThan = "3.4.0"))
        assertNull(SDKSettings.isVersion("3.4.0", lessThan = "3.5.beta"))
    }

    @Test
    fun bootListsTheItemsRefreshesAndDisableClosesWhatShows() {
        val engagement = booted(nudge(1, "one", """{"type":"none"}"""), nudge(2, "two", """{"type":"none"}""", steps = 3))
        activity()
        assertEquals(listOf(1 to "T1", 2 to "T2"), engagement.list().map { it.id to it.title })
        assertTrue(server!!.calls().any { it.startsWith("GET /sdk/v1/items") && it.contains("user_id=user-1") })
        // Nudge "two" has three steps and is shown by its flag key.
        engagement.show("two", 1)
        waitUntil { engagement.rendered(2) }
        // Disable closes every nudge on screen. After enable, show works again.
        engagement.disable()
        waitUntil { engagement.activeNudgeViewManagers.isEmpty() }
        engagement.enable()
        engagement.show("two")
        waitUntil { engagement.rendered(2) }
        // The rewritten file holds only item 3, and the refreshed list is replaced by it instead
        // of being added to.
        serve(nudge(3, "three", """{"type":"none"}"""))
        engagement.refresh()
        waitUntil { engagement.list().map { it.id } == listOf(3) }
        serve(nudge(4, "four", """{"type":"none"}"""))
        // With auto refresh on, the list picks up item 4 with no explicit refresh call.
        engagement.setAutoRefreshInterval(1)
        waitUntil { engagement.list().map { it.id } == listOf(4) }
    }

    @Test
    fun thePluginBootsFromAmplitudesIdsAndTradesEventsWithIt() {
        // This engagement is not booted here. The plugin boots it once Amplitude has a user id.
        val engagement = engagement(nudge(1, "buy", """{"type":"event","data":{"event":"Purchase"}}""")) as AmplitudeEngagementImpl
        activity()
        val tracked = CopyOnWriteArrayList<String>()
        val amplitude = Amplitude(Configuration(apiKey = "key"))
        amplitude.add(engagement.plugin)
        // This enrichment plugin records each event type that passes through Amplitude, including
        // the events the engagement itself emits.
        amplitude.add(
            object : Plugin {
                override val type = Plugin.Type.Enrichment
                override lateinit var amplitude: Amplitude

                override fun execute(event: BaseEvent) = event.also { tracked += it.eventType }
            },
        )
        amplitude.setUserId("amp-user")
        waitUntil { engagement.list().isNotEmpty() }
        // The items request carries the user id set on Amplitude.
        assertTrue(server!!.calls().any { it.contains("user_id=amp-user") })
        amplitude.track("Purchase")
        waitUntil { engagement.rendered(1) && "[Engagement] Guide Shown" in tracked }
    }

    @Test
    fun screenAndForwardedEventsRenderTheirNudges() {
        val engagement = booted(
            nudge(1, "home", """{"type":"immediately"}""", page = "Home"),
            nudge(2, "buy", """{"type":"event","data":{"event":"Purchase"}}"""),
        )
        activity()
        // This nudge triggers immediately but targets the Home page, so it waits for
        // screen("Home").
        assertFalse(engagement.rendered(1))
        engagement.screen("Home")
        waitUntil { engagement.rendered(1) }
        engagement.closeAll()
        waitUntil { !engagement.rendered(1) }
        // A forwarded event whose type matches an event trigger shows that nudge.
        engagement.forwardEvent(BaseEvent().apply { eventType = "Purchase" })
        waitUntil { engagement.rendered(2) }
    }

    @Test
    fun rageTapsElementTapsAndInactivityTriggerTheirNudges() {
        val button = View(RuntimeEnvironment.getApplication()).apply { tag = "buy-button" }
        val root = FrameLayout(RuntimeEnvironment.getApplication()).apply { addView(button, FrameLayout.LayoutParams(200, 200)) }
        val engagement = booted(
            nudge(1, "rage", """{"type":"rage_click"}"""),
            nudge(2, "element", """{"type":"element_clicked","data":{"selector":"buy-button"}}"""),
            nudge(3, "idle", """{"type":"user_confusion"}"""),
        )
        val activity = activity(root)
        // The main looper runs 1.5 s of delayed work before any tap is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))
        fun tap(x: Float, y: Float) {
            val now = SystemClock.uptimeMillis()
            // Touches go through the window callback, where they reach the engagement's tap
            // detection.
            activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        }
        // (100, 100) lies inside the 200 by 200 button tagged "buy-button", so the element-click
        // nudge appears.
        tap(100f, 100f)
        waitUntil { engagement.rendered(2) }
        engagement.closeAll()
        waitUntil { !engagement.rendered(2) }
        // Taps at (500, 500) land outside the button, so only the rage-tap count applies.
        repeat(RageTapDetector.RAGE_TAP_COUNT) { tap(500f, 500f) }
        waitUntil { engagement.rendered(1) }
        engagement.closeAll()
        waitUntil { !engagement.rendered(1) }
        // Advancing the looper by the inactivity period with no taps fires the user-confusion
        // nudge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InactiveUserDetector.INACTIVITY_MS))
        waitUntil { engagement.rendered(3) }
    }

    @Test
    fun shareAndPreviewLinksShowTheirNudges() {
        val engagement = booted(nudge(1, "welcome", """{"type":"none"}"""), nudge(2, "promo", """{"type":"none"}"""))
        activity()
        fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // An https link is not handled. A share link on the custom scheme shows the nudge named by
        // its `gs-key`.
        assertFalse(engagement.handleLinkIntent(link("https://example.com/gs/share-link?gs-key=welcome")))
        assertTrue(engagement.handleLinkIntent(link("amp-demo://gs/share-link?gs-key=welcome")))
        waitUntil { engagement.rendered(1) }
        // A share link sets no simulation context. A preview link sets one for the previewed
        // variant.
        assertNull(engagement.simulationContext.value)
        assertTrue(engagement.handleLinkIntent(link("amp-demo://gs/preview/2")))
        waitUntil { engagement.simulationContext.value?.simulatedNudge?.variantId == 2 && engagement.rendered(2) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun themeModeAndLanguageReachWhatIsShown() {
        val button = """[{"type":"button","meta":{"label":"OK","buttonType":"PRIMARY","action":{"type":"complete"}}}]"""
        // The empty content is replaced with a primary button, so the accent color has something
        // to fill.
        val tour = nudge(1, "tour", """{"type":"none"}""").replace(""""content":[]""", """"content":$button""")
        val engagement = booted(
            tour,
            extra = ""","theme":{"darkMode":{"varOverrides":{"--base-accent":"#FF0000"}}},
                "locales":{"fr":{"items":[${tour.replace("T1", "Visite")}]}}""",
        )
        val activity = activity()
        engagement.setThemeMode(ThemeMode.DARK)
        engagement.show("tour")
        waitUntil { engagement.rendered(1) }
        // The accent, overridden for dark mode only, fills the primary button drawn on the window.
        waitUntil { drawnColors(activity).contains(0xFFFF0000.toInt()) }
        // Switching the language makes the list show the French item's title.
        engagement.updateLanguage("fr")
        waitUntil { engagement.list().firstOrNull()?.title == "Visite" }
    }

    private fun drawnColors(activity: Activity): Set<Int> {
        // 50 ms of main-looper time lets pending layout and drawing run before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val decor = activity.window.decorView
        // The decor view must already be laid out, since createBitmap throws for a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The result is the set of distinct ARGB colors in the captured window.
        return pixels.toSet()
    }
}
